/*
 * Mutable static bounds, 2048 by default, that PhotoViewerFragment passes to Glide as its size
 * override.
 */
package com.mivorio.dev678369.app817093;

/**
 * The largest bitmap the device draws; MaxTextureSizeLinearLayout records it on its first draw.
 */
public final class TextureLimits
{
    public static int maxWidth = 2048;
    public static int maxHeight = 2048;
}
