/*
 * Returns the manifest theme of an Activity's own entry, else the application's theme; a 0 from
 * either lookup means no theme was declared there.
 */
package com.mivorio.dev678369.app817093;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the theme resource that an activity runs with: its own from the manifest, else the
 * application's.
 */
public final class ThemeHelper
{
    public static int getThemeId(Context context)
    {
        int themeId = 0;
        if (context instanceof Activity)
        {
            try
            {
                themeId = context.getPackageManager().getActivityInfo(((Activity)context).getComponentName(), 0).theme;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                //Ignore
            }
        }
        // A non-Activity context, an unknown component or an activity entry without a theme all
        // leave 0 here and fall through to the application theme.
        if (themeId == 0) themeId = context.getApplicationInfo().theme;
        return themeId;
    }
}
