/*
 * Asks the package manager whether any installed activity takes an image ATTACH_DATA intent or a
 * SET_WALLPAPER intent, and can start the latter; every check needs the application instance to be
 * set.
 */
package com.mivorio.dev678369.app817093;

import android.app.Activity;
import android.content.Intent;

/**
 * Finds the apps that set a wallpaper: a "Set as" target for images, else a wallpaper picker.
 */
public final class SetWallpaperHelper
{
    private static boolean isHandled(Intent intent)
    {
        return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean useSetAsChooser()
    {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    public static boolean hasFallback()
    {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void runFallback(Activity activity)
    {
        // Starts the intent without checking for a handler; startActivity throws
        // ActivityNotFoundException when none exists, and hasFallback tells whether this call has
        // a target.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
