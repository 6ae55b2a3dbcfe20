package com.mivorio.dev678369.app817093;

/**
 * Stand-in for the ad service's types, which is not rebuilt here: the placements that callers name.
 */
public final class AdTypes
{
    public enum Placement { CONTENT }
}
