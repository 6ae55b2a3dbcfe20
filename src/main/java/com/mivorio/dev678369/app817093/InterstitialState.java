/*
 * Holds only constants: four distinct int codes, 0 to 3.
 */
package com.mivorio.dev678369.app817093;

/**
 * When InterstitialHelperBase runs its pending action: before the show attempt, right after it,
 * when the ad is dismissed, or when the ad is finished with.
 */
public final class InterstitialState
{
    public static final int RUN_FIRST = 0;
    public static final int RUN_ON_SHOW = 1;
    public static final int RUN_ON_DISMISS = 2;
    public static final int RUN_ON_FINISH = 3;
}
