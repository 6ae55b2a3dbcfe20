package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16 that Robolectric's wallpaper shadow names in its methods but
 * that the SDK 35 runtime lacks; without it no WallpaperManager can be made under Robolectric.
 */
public final class WallpaperDescription
{
}
