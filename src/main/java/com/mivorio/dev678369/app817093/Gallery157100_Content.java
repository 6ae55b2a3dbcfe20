/*
 * Shows the photos of one gallery as swipeable pages and lets the user toggle captions, share the
 * current photo or set it as wallpaper. The file names, titles and captions come from three
 * parallel string-array resources, and the images are read from assets under a fixed folder
 * prefix. captionsVisible is shared by the pager callbacks, the caption toggle and instance-state
 * saving, and it is handed to each new page fragment when that fragment is created. Setting a
 * wallpaper runs checkPermissionThenSet, then onRequestPermissionsResult with request code 2 when
 * permission must be asked for, then applyWallpaper. That path copies the asset into public
 * Pictures, registers the copy with MediaStore and opens a "set as" chooser. When WallpaperManager
 * is used directly, wallpaperPending is set first, and the receiver registered in onCreate and
 * unregistered in onDestroy clears it and shows a success toast.
 */
package com.mivorio.dev678369.app817093;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery157100_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Listens for ACTION_WALLPAPER_CHANGED and shows the toast only when this activity set
     * wallpaperPending itself. Wallpaper changes made elsewhere therefore stay silent, and
     * clearing the flag limits each attempt to one toast.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per entry of the photo file array. FragmentStatePagerAdapter
     * destroys fragments that leave the offscreen window and keeps only their saved state, so
     * fragmentRefs holds weak references by position, letting the caption toggle reach fragments
     * that are still alive without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position. A cleared or collected reference returns null from get(), and
         * callers must handle that.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) { super(fragmentManager); }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // The reference is cleared but its key stays in the map, so a later lookup finds an
            // entry whose get() returns null.
            final WeakReference<Fragment> reference = fragmentRefs.get(position);
            if (reference != null) reference.clear();
        }

        @Override
        public final int getCount()
        {
            // The page count comes only from the file array, so the title and caption arrays need
            // at least as many entries, or getItem indexes past their end.
            return getResources().getStringArray(R.array.Gallery157100_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            Fragment result = null;
            final Resources resources = getResources();
            if (resources != null)
            {
                final String[] fileNames = resources.getStringArray(R.array.Gallery157100_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery157100_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery157100_photo_captions);
                if ((fileNames != null) && (photoTitles != null) && (photoCaptions != null))
                {
                    // The path uses the same asset prefix as getPhotoPath. The current
                    // captionsVisible value is passed in at creation, so pages built after a
                    // toggle already follow it, and every page shares the single imageCache.
                    result = PhotoViewerFragment.newInstance("Gallery157100/gallery_817093_678369_157100/" + fileNames[position],
                            photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }
            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The superclass hands back the fragment the FragmentManager already holds for this
            // position, or calls getItem to make a new one. That is why updateFragmentAt can call
            // this method just to look up a page.
            final Object result = super.instantiateItem(container, position);
            if (result != null)
            {
                final PhotoViewerFragment fragment = (PhotoViewerFragment)result;
                final WeakReference<Fragment> reference = fragmentRefs.get(position);
                if (reference != null) reference.clear();
                // The old reference is cleared and replaced on every call, so the map points at
                // whichever fragment was instantiated most recently for the position.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }

    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    PhotoViewPager viewPager;
    Gallery157100_Content.PhotoPagerAdapter pagerAdapter;
    int currentPosition = -1;
    /**
     * Set to 2 in checkPermissionThenSet and matched by the case 2 branch of
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once per instance. It gates the wallpaper context-menu item, the options-menu item
     * and the body of applyWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * True only between a direct WallpaperManager.setStream call and either the broadcast that
     * follows it or the IOException handler.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in textual order, so captionsDefault is already assigned when this
     * copies it.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Assigned in onCreate before setAdapter, so getItem never runs before it is set.
     */
    private ImageCache imageCache = null;

    private Uri copyAssetToPictures(int position, boolean isWallpaper)
    {
        Uri destUri = null; File destFile = null; String name = ""; String extension = "";
        final String assetFileName = getPhotoPath(position);
        if (assetFileName != "")
        {
            Uri assetUri = Uri.parse(assetFileName);
            if (assetUri != null)
            {
                // Takes the last path segment of the asset path, for example "sunset.jpg" from
                // ".../gallery_817093_678369_157100/sunset.jpg".
                final String assetName = assetUri.getLastPathSegment();
                name = assetName;
                final int index = assetName.lastIndexOf(".");
                // The extension keeps its dot and only the last one counts: "a.b.jpg" gives
                // ".jpg". A name with no dot has no extension.
                extension = (index < 0) ? "" : assetName.substring(index);
                // For a wallpaper, only the base name is replaced, so "sunset.jpg" is saved as
                // "wallpaper.jpg", with a number added by uniqueFilePath if needed. ".jpg" is used
                // when the segment is empty.
                if (isWallpaper)
                {
                    if ((assetName != null) && !"".equals(assetName))
                    {
                        name = "wallpaper";
                    }
                    else
                    {
                        extension = ".jpg";
                        name = "wallpaper";
                    }
                }
                else if ((assetName == null) || "".equals(assetName))
                {
                    name = "image";
                    extension = ".jpg";
                }

                File picturesDir; String destPath;
                // From Froyo on, the public Pictures directory comes from the platform API. Older
                // builds put together the same path by hand from the external storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "ML Wallpapers For Legends");
                }
                else
                {
                    picturesDir = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+File.separator +
                            "ML Wallpapers For Legends");
                }
                if (!picturesDir.exists())
                {
                    // The result of mkdirs is not checked. If the directory is still missing,
                    // opening the output file throws an IOException, and the catch below handles
                    // it.
                    picturesDir.mkdirs();
                }
                destPath = picturesDir.getAbsolutePath();
                if (destPath != null)
                {
                    destPath = uniqueFilePath(destPath, name, extension);
                }
                if (destPath != null)
                {
                    destUri = Uri.parse(destPath);
                }
                if (destUri != null)
                {
                    destFile = new File(destUri.getPath());
                }
                if (destFile != null) try
                {
                    // AssetManager.openFd works only for assets stored uncompressed in the
                    // package; a compressed one throws an IOException, which the catch below
                    // reports.
                    copyStream(getResources().getAssets().openFd(assetFileName), destFile);
                    // The scan request is a broadcast and is handled asynchronously, so
                    // applyWallpaper cannot count on MediaStore already having a row for the file
                    // when this returns.
                    final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                    sendBroadcast(intent);
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                    destUri = null;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        return destUri;
    }

    /**
     * Tries name+extension first, then counts upward: if "wallpaper.jpg" and "wallpaper1.jpg" both
     * exist, the result is ".../wallpaper2.jpg". Only the existence check at call time is used, so
     * a file created between the check and the copy is not detected.
     */
    private static String uniqueFilePath(String destDir, String name, String extension)
    {
        int count = 0; String fileName = name + extension;
        File uniqueFile = new File(destDir, fileName);
        while (uniqueFile.exists())
        {
            count++;
            fileName = name + count + extension;
            uniqueFile = new File(destDir, fileName);
        }
        return "file://" + destDir + File.separator + fileName;
    }

    /**
     * When WRITE_EXTERNAL_STORAGE is already granted, the wallpaper is applied at once to the
     * current page. Otherwise the permission is requested, after an explanation dialog when the
     * platform says one should be shown, and the answer arrives in onRequestPermissionsResult with
     * code 2.
     */
    private void checkPermissionThenSet()
    {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                final String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                {
                    public final void onClick(final DialogInterface dialog, final int button)
                    {
                        // Only the positive button starts the request. Cancel matches no case, so
                        // the flow simply ends.
                        switch (button)
                        {
                            case DialogInterface.BUTTON_POSITIVE: ActivityCompat.requestPermissions(Gallery157100_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode); break;
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
            }
            else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        else applyWallpaper(viewPager.getCurrentItem());
    }

    /**
     * The bounds check lets callers pass position + 1 on the last page, or -1, without effect.
     * instantiateItem returns the fragment already attached for the page, or creates it, and
     * closeAll is passed through to the fragment unchanged.
     */
    private void updateFragmentAt(final int position, final boolean visible, final boolean closeAll)
    {
        if ((position >= 0) && (position < pagerAdapter.getCount()))
        {
            final PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) fragment.setCaptionsVisible(visible, closeAll);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
        // This fires repeatedly while dragging. The page at position and the one to its right can
        // both be partly on screen, so both get the current caption state.
        updateFragmentAt(position, captionsVisible, false);
        updateFragmentAt(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Clears the pager's activeItem before syncing the newly selected page.
        viewPager.activeItem = null;
        updateFragmentAt(position, captionsVisible, false);
    }

    /**
     * Copies the asset stream into the file in 8192-byte chunks until read returns -1. The
     * buffered output only writes its last partial chunk to disk on close, so close errors are
     * logged and rethrown just like copy errors.
     */
    private static void copyStream(AssetFileDescriptor descriptor, File destinationFile) throws IOException
    {
        final int BUFFER_SIZE = 8192;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            final byte[] buffer = new byte[BUFFER_SIZE];
            inputStream = new BufferedInputStream(descriptor.createInputStream(), BUFFER_SIZE);
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile), BUFFER_SIZE);
            int n;
            while ((n = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, n);
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            throw(e);
        }
        finally
        {
            try
            {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                throw(e);
            }
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND image/jpeg intent whose stream is a content URI made
     * of the app's FileAssetProvider authority followed by the asset path. Returns null when
     * sharing is off or the position has no photo.
     */
    private Intent createShareIntent(int position)
    {
        Intent result = null;
        if (shareEnabled)
        {
            result = new Intent(Intent.ACTION_SEND);
            result.setType("image/jpeg");
            final String assetPath = getPhotoPath(position);
            if (assetPath != "")
            {
                result.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev678369.app817093.provider.FileAssetProvider/" + assetPath));
            }
            else result = null;
            // Wrapping the intent in a chooser makes the system ask which app to use every time,
            // instead of reusing a remembered default.
            if (result != null) result = Intent.createChooser(result, getString(R.string.share_using));
        }
        return result;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery157100_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Swaps the two unpinned detail styles for their pinned versions and returns any other
        // style unchanged.
        int style = super.getDetailOverridesResId();
        if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage) style = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (style == R.style.DetailOverrides_UnpinnedNoImage) style = R.style.DetailOverrides_PinnedNoImage;
        return style;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    private String getPhotoPath(final int position)
    {
        // Returns the prefixed asset path, or an empty string when the position is outside the
        // array or its entry is empty. Every caller treats an empty result as "no photo here".
        final String[] fileNames = getResources().getStringArray(R.array.Gallery157100_photo_files);
        String assetPath = "";
        if ((position >= 0) && (position < fileNames.length) && !"".equals(fileNames[position]))
        {
            assetPath = "Gallery157100/gallery_817093_678369_157100/" + fileNames[position];
        }
        return assetPath;
    }

    /**
     * On Gingerbread and later, or when SetWallpaperHelper asks for the chooser, the asset is
     * copied to Pictures, a MediaStore content URI is found or created for the copy, and an
     * ACTION_ATTACH_DATA chooser lets the user pick the app that sets it. On older builds the
     * asset stream goes straight to WallpaperManager.
     */
    private void applyWallpaper(final int position)
    {
        if (wallpaperEnabled)
        {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || SetWallpaperHelper.useSetAsChooser())
            {
                if (wallpaperEnabled)
                {
                    final String assetUrl = getPhotoPath(position);
                    if (assetUrl != "")
                    {
                        final Uri pictureUri = copyAssetToPictures(position, wallpaperEnabled);
                        // A null Uri means the copy failed, and copyAssetToPictures has already
                        // shown a toast.
                        if (pictureUri == null) return;
                        final File pictureFile = new File(pictureUri.getPath());
                        final String absPath = pictureFile.getAbsolutePath();
                        final String[] projection = new String[]{MediaStore.Images.Media._ID};
                        final String selection = MediaStore.Images.Media.DATA + "=? ";
                        final String[] selArgs = new String[]{absPath};
                        Uri photoUri = null;
                        // Looks up the copy by its absolute path in the DATA column. Because the
                        // scan started during the copy may not have finished yet, a missing row is
                        // inserted below when the file exists on disk.
                        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                selection, selArgs, null);
                        if ((cursor != null) && cursor.moveToFirst())
                        {
                            final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds the item URI from the row id; id 42, for example, gives
                            // EXTERNAL_CONTENT_URI followed by "/42".
                            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        }
                        else if (pictureFile.exists())
                        {
                            final ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absPath);
                            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) cursor.close();
                        if (photoUri != null)
                        {
                            Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setIntent.setDataAndType(photoUri, "image/*");
                            setIntent.putExtra("mimeType", "image/*");
                            // The grant flags give the chosen app access to the MediaStore URI.
                            // NEW_TASK is added to the chooser intent, which is what gets started.
                            setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            setIntent = Intent.createChooser(setIntent, getString(R.string.set_as_chooser_title));
                            setIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try
                            {
                                startActivity(setIntent);
                            }
                            catch (final ActivityNotFoundException e)
                            {
                                // This is reached only when no activity can handle the chooser.
                                // The helper's fallback runs if it has one; otherwise the asset is
                                // sent directly to WallpaperManager.
                                if (SetWallpaperHelper.hasFallback()) SetWallpaperHelper.runFallback(this);
                                else try
                                {
                                    if (assetUrl != "")
                                    {
                                        try
                                        {
                                            // The flag is set before setStream, so the
                                            // ACTION_WALLPAPER_CHANGED broadcast that follows
                                            // finds it set. It is reset on failure so that a
                                            // later, unrelated change does not show a success
                                            // toast.
                                            wallpaperPending = true;
                                            final InputStream is = getResources().getAssets().open(assetUrl);
                                            try { WallpaperManager.getInstance(this).setStream(is); }
                                            finally { is.close(); }
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (final IOException e2)
                                        {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (final NullPointerException e1) {}
                            }
                        }
                    }
                }
            }
            else
            {
                final String assetPath = getPhotoPath(position);
                if (assetPath != "")
                {
                    try
                    {
                        // Set before setStream for the same reason as in the fallback branch: the
                        // receiver must see it when the change broadcast arrives.
                        wallpaperPending = true;
                        final InputStream is = getResources().getAssets().open(assetPath);
                        try { WallpaperManager.getInstance(this).setStream(is); }
                        finally { is.close(); }
                        getActivityTitleForAnalytics();
                    }
                    catch (final IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = false;
        final int position = viewPager.getCurrentItem();
        if (position != -1)
        {
            switch (item.getGroupId())
            {
                // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is
                // share. Group 2 is consumed without any action, and other groups go to the
                // superclass.
                case 1 : { if (wallpaperEnabled) checkPermissionThenSet(); result = true; break; }
                case 2 : { result = true; break; }
                case 3 :
                {
                    if (shareEnabled)
                    {
                        final Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) startActivity(shareIntent);
                    }
                    result = true; break;
                }
                default :
                {
                    result = super.onContextItemSelected(item);
                }
            }
        }
        else result = super.onContextItemSelected(item);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery157100_activity_title);
        // Restores the caption toggle saved under "CaptionState". A bundle without the key gives
        // true, and a fresh start uses captionsDefault.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        imageCache = ImageCache.getInstance(this);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages; at a density of 2.0 that is 32 px.
        final int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (useIntentIndex)
        {
            final Bundle passedExtras = getIntent().getExtras();
            int indexPosition = -1;
            if (passedExtras != null) indexPosition = passedExtras.getInt("index_position",-1);
            // -1 means no index was passed. false jumps to the page without the scroll animation.
            if (indexPosition != -1) viewPager.setCurrentItem(indexPosition, false);
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdTypes.Placement.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // The first argument is the group id, which onContextItemSelected switches on.
        if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            // The captions item is removed when captions are off by default. The share item is
            // added in code and forced into the action bar with its icon.
            if (!captionsDefault) menu.removeItem(R.id.captions);
            if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled)
        {
            final MenuItem shareOption = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareOption != null)
            {
                shareOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareOption.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdTypes.Placement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        switch (item.getItemId())
        {
            case R.id.set_as_wallpaper : { checkPermissionThenSet(); result = true; break; }
            case R.id.share :
            {
                final Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                if (shareIntent != null) startActivity(shareIntent);
                result = true; break;
            }
            case R.id.captions :
            {
                // The current page gets closeAll = true. The other live fragments are reached
                // through the adapter's weak references and get false. Pages not yet created pick
                // up the new value in getItem.
                captionsVisible = !captionsVisible;
                final int position = viewPager.getCurrentItem();
                updateFragmentAt(position, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment cached = null;
                    final WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
                    if (reference != null) cached = reference.get();
                    final PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
                    if ((i != position) && (fragment != null))
                    {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                result = true; break;
            }
            default :
            {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
            {
                // grantResults can be empty if the request was interrupted. The wallpaper is
                // applied only on an explicit grant, and a denial silently ends the flow.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    applyWallpaper(viewPager.getCurrentItem());
                }
                break;
            }
            default : { super.onRequestPermissionsResult(requestCode, permissions, grantResults); }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Reads the caption state from the same "CaptionState" key before letting the superclass
        // restore its own state.
        if (savedInstanceState != null) captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Written under the key that onCreate and onRestoreInstanceState read back.
        if (outState != null) outState.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        // This layout has to provide the R.id.pager and R.id.contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }
}
