/*
 * Reports a restriction when, from API level M, wallpapers are unsupported or, from level N,
 * setting one is not allowed; older devices always get false.
 */
package com.mivorio.dev678369.app817093;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Tells whether the device lets this app set the wallpaper.
 */
public final class DeviceCapabilities
{
    public static boolean isWallpaperRestricted()
    {
        // Needs MivorioApplication.onCreate to have run, since getInstance() returns null before
        // that.
        final WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !manager.isWallpaperSupported()) return true;
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && !manager.isSetWallpaperAllowed();
    }
}
