/*
 * Defers an activity start by wrapping it in a Runnable handed to the interstitial helper, so the
 * activity starts when the helper runs that Runnable, not when launch returns.
 */
package com.mivorio.dev678369.app817093;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity through the interstitial helper, which runs the start when its ad allows.
 */
public final class ActivityLauncher
{
    public static void launch(final Activity activity, final Intent intent)
    {
        AdLoader.getInterstitialHelper().showInterstitial(new Runnable()
        {
            @Override
            public void run()
            {
                activity.startActivity(intent);
            }
        });
    }
}
