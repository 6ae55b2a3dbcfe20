package com.mivorio.dev678369.app817093;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here. There is no ad network: no banner is
 * loaded into the layout, and the interstitial helper never has an ad, so the action handed to
 * it runs at once.
 */
public final class AdLoader
{
    private static final InterstitialHelperBase interstitialHelper = new NoAdInterstitialHelper();

    public static void loadAd(Activity activity, LinearLayout layout, AdTypes.Placement placement)
    {
    }

    public static void onInterstitialFinished()
    {
    }

    public static InterstitialHelperBase getInterstitialHelper()
    {
        return interstitialHelper;
    }

    private static final class NoAdInterstitialHelper extends InterstitialHelperBase
    {
        @Override
        protected boolean isLoaded() { return false; }

        @Override
        protected boolean canShowOn(Activity activity) { return false; }

        @Override
        protected int getState() { return InterstitialState.RUN_ON_SHOW; }

        @Override
        protected boolean isDismissed() { return false; }

        @Override
        protected boolean tryShow() { return false; }

        @Override
        protected void load() { }
    }
}
