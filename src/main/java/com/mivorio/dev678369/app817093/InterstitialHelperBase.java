/*
 * Base class for interstitial-ad helpers. Subclasses load and show the ad and report a state, and
 * showInterstitial stores a Runnable and runs it at the point that state picks. RUN_FIRST runs it
 * before the show attempt, RUN_ON_SHOW runs it right after, and a failed tryShow also runs it
 * then. RUN_ON_DISMISS and RUN_ON_FINISH leave it pending for onLoadFailed or finishWithoutAction.
 * Each of these paths reports to AdLoader that the interstitial finished. A nested receiver stores
 * the audio item from a Paused broadcast while awaitingAudio is set.
 */
package com.mivorio.dev678369.app817093;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
	        if (intent != null)
	        {
		        final String action = intent.getAction();
		        if ((action != null) && "".equals(action))
		        {
                    final String stateName = intent.getStringExtra("");
                    // valueOf needs the extra to name a State constant exactly; a missing or
                    // unknown name throws instead of matching a case.
                    final AudioManagerService.State state = AudioManagerService.State.valueOf(stateName);
                    switch (state)
                    {
                        case Preparing :
                        case Playing :
                        case Stopped : { break; }
                        case Paused :
                        {
                            // Only the first Paused broadcast after awaitingAudio is set stores an
                            // item, because the flag is cleared straight away.
                            if (awaitingAudio)
                            {
                                currentAudioItem = (AudioItem)intent.getParcelableExtra("");
                                awaitingAudio = false;
                            }
                            break;
                        }
                    }
		        }
	        }
        }
    }

    private Runnable pendingAction;

    /**
     * The action is cleared after it runs, so it runs at most once, even when several paths below
     * call this.
     */
    private void runPendingAction()
    {
        if (pendingAction != null)
        {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract boolean isLoaded();

    protected abstract boolean canShowOn(final Activity activity);

    public final boolean showInterstitial(final Runnable action)
    {
        pendingAction = action;
	    // In the RUN_FIRST state the action runs before tryShow, so the later call below finds
	    // nothing pending.
	    if (getState() == InterstitialState.RUN_FIRST)
	    {
	    	runPendingAction();
	    	AdLoader.onInterstitialFinished();
	    }
	    final boolean result = tryShow();
	    if (!result || (getState() == InterstitialState.RUN_ON_SHOW))
	    {
	    	runPendingAction();
	    	AdLoader.onInterstitialFinished();
	    }
        return result;
    }

    protected abstract int getState();

    protected abstract boolean isDismissed();

    protected abstract boolean tryShow();
    
    protected abstract void load();
        
    protected void onClosed() 
    {
    }

	protected final void onLoadFailed()
	{
		// A failed load still runs the deferred action in the states that wait for dismissal or
		// finish, so that action is not lost.
		if ((getState() == InterstitialState.RUN_ON_DISMISS) || (getState() == InterstitialState.RUN_ON_FINISH)) runPendingAction();
		AdLoader.onInterstitialFinished();
	}

	protected final void finishWithoutAction()
	{
		if (getState() == InterstitialState.RUN_ON_FINISH) runPendingAction();
		AdLoader.onInterstitialFinished();
	}

    static Context appContext = null;
    boolean enabled = true;
    static AudioItem currentAudioItem = null;
    static boolean awaitingAudio = false;
    static AudioServiceReceiver audioReceiver = null;
}
