/*
 * Drives InterstitialHelperBase.showInterstitial through a fake subclass with a fixed state and
 * show outcome, counting runs of the action. One immediate run is expected in RUN_FIRST and
 * RUN_ON_SHOW, or whenever showing fails; otherwise the run waits for a load failure or
 * finishWithoutAction, and repeated callbacks add nothing.
 */
package com.mivorio.dev678369.app817093;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class InterstitialHelperBaseTest
{
    /**
     * shows drives isLoaded, canShowOn and tryShow alike, so an ad is either ready and shown or
     * absent; isDismissed is always false and load does nothing.
     */
    private static final class Helper extends InterstitialHelperBase
    {
        final int state;
        final boolean shows;

        Helper(int state, boolean shows) { this.state = state; this.shows = shows; }

        @Override protected boolean isLoaded() { return shows; }
        @Override protected boolean canShowOn(Activity activity) { return shows; }
        @Override protected int getState() { return state; }
        @Override protected boolean isDismissed() { return false; }
        @Override protected boolean tryShow() { return shows; }
        @Override protected void load() { }
    }

    /**
     * Reset only by runsAfterShow, so later callbacks add to the count from that show.
     */
    private int runs;
    private final Runnable action = new Runnable() { @Override public void run() { runs++; } };

    private int runsAfterShow(Helper helper)
    {
        runs = 0;
        helper.showInterstitial(action);
        return runs;
    }

    @Test
    public void runsOnceAtOnceWhenFirstOrOnShowOrWhenTheShowFails()
    {
        assertEquals(1, runsAfterShow(new Helper(InterstitialState.RUN_FIRST, true)));
        assertEquals(1, runsAfterShow(new Helper(InterstitialState.RUN_FIRST, false)));
        assertEquals(1, runsAfterShow(new Helper(InterstitialState.RUN_ON_SHOW, true)));
        assertEquals(1, runsAfterShow(new Helper(InterstitialState.RUN_ON_DISMISS, false)));
    }

    @Test
    public void waitsForTheLoadFailureOrTheFinishOnceShown()
    {
        final Helper onDismiss = new Helper(InterstitialState.RUN_ON_DISMISS, true);
        assertEquals(0, runsAfterShow(onDismiss));
        // In RUN_ON_DISMISS, finishing alone must not run the action; only the load failure does,
        // and a second failure must not run it again.
        onDismiss.finishWithoutAction();
        assertEquals(0, runs);
        onDismiss.onLoadFailed();
        onDismiss.onLoadFailed();
        assertEquals(1, runs);

        final Helper onFinish = new Helper(InterstitialState.RUN_ON_FINISH, true);
        assertEquals(0, runsAfterShow(onFinish));
        onFinish.finishWithoutAction();
        onFinish.finishWithoutAction();
        assertEquals(1, runs);
    }
}
