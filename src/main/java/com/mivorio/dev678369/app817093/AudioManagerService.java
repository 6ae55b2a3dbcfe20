/*
 * Holds only the State enum of an audio service's lifecycle, from preparing through stopped.
 */
package com.mivorio.dev678369.app817093;

/**
 * The states that InterstitialHelperBase.AudioServiceReceiver reads; this app runs no audio
 * service.
 */
public final class AudioManagerService
{
    public enum State { Preparing, Playing, Paused, Stopped }
}
