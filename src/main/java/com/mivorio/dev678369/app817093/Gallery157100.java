/*
 * An activity that lists the gallery's photo assets in a RecyclerView, by default a grid whose
 * square thumbnails are sized from the display. Tapping a thumbnail starts the content activity at
 * that index. A long press builds a context menu in which the group id picks the action and the
 * item id carries the adapter position. Setting a wallpaper first asks for storage write
 * permission, keeping the position in selectedPosition for onRequestPermissionsResult. It then
 * copies the asset to a public Pictures folder, registers the copy with MediaStore and offers an
 * attach-data chooser, falling back to WallpaperManager; wallpaperPending is shared with a
 * receiver that toasts once the wallpaper changes.
 */
package com.mivorio.dev678369.app817093;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An activity showing the photos of the gallery as a list or grid of thumbnails. Touching a
 * thumbnail opens the photo content activity; a long press offers setting the photo as wallpaper
 * or sharing it.
 */

public class Gallery157100 extends MivorioActivity implements PhotoClickListener {
    /**
     * -1 means not yet resolved; onCreate then fills it from ThemeHelper.
     */
    int themeId = -1;

    /**
     * Static, so PhotoViewHolder reads it when deciding whether to offer the share entry.
     */
    private static boolean canShare = true;

    /**
     * Decided once, when the class loads. When false, no wallpaper menu entry is added and
     * applyWallpaper does nothing.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * One checker shared by all instances, used by isParentReachable.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * The rationale dialog's OK button uses this as the request code, so it must match the case
     * handled in onRequestPermissionsResult.
     */
    int pendingRequestCode; //Code of a request that's pending a permission grant
    private int selectedPosition; //Position selected from the context menu, to use when a permission is granted
    private int cachedIndex = -1;
    private boolean wallpaperPending = false; //True if a wallpaper has been requested and the response has not been received
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver(); //Waits for a callback that the wallpaper has been changed
    /**
     * Both sizes are derived from the display in onCreate and stay 0 until then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    private int layoutMode = 1; // 0 = List, 1 = Grid

    private Uri prepareWallpaperFile(int position, boolean preserveDirectoryStructure) {
        String imageFile = photoPath(position);
        Uri uri = null;
        if (imageFile != "") {
            Uri sourceUri = Uri.parse(imageFile);
            if (sourceUri != null) {
                String fileName = sourceUri.getLastPathSegment();
                // The extension keeps its dot and comes from the last one, e.g. "a.b.jpg" gives
                // ".jpg". A name with no dot has no extension.
                int dot = fileName.lastIndexOf(".");
                String extension = dot < 0 ? "" : fileName.substring(dot);
                if (preserveDirectoryStructure) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                // FROYO and later use the public Pictures directory call; older versions build the
                // same Pictures path under external storage by hand.
                File pictureDirectory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator +
                                "ML Wallpapers For Legends") :
                        new File(Environment.getExternalStorageDirectory() +
                                File.separator + "Pictures" + File.separator + "ML Wallpapers For Legends");
                // If mkdirs fails, opening the output below throws, so the method shows a toast
                // and returns null.
                if (!pictureDirectory.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    pictureDirectory.mkdirs();
                }
                String imageDirectory = pictureDirectory.getAbsolutePath();
                String destFile = null;
                if (imageDirectory != null) {
                    // If wallpaper.jpg already exists this gives wallpaper1.jpg, and
                    // wallpaper2.jpg if that exists too.
                    destFile = uniqueFileUri(imageDirectory, fileName, extension);
                }
                File destinationFile = null;
                if (destFile != null) {
                    uri = Uri.parse(destFile);
                    if (uri != null) {
                        destinationFile = new File(uri.getPath());
                    }
                }
                if (destinationFile != null) {
                    try {
                        // Copies the asset's bytes to destinationFile. On IOException the URI is
                        // cleared so the caller sees null, and a toast reports the failure.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(imageFile);
                        copyStream(afd, destinationFile);
                        // Asks the media scanner to index the copy. applyWallpaper then looks the
                        // copy up in MediaStore by its path.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        uri = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return uri;
    }

    private static String uniqueFileUri(String preferredDirectory, String preferredName, String extension) {
        String fileName = preferredName + extension;
        File file = new File(preferredDirectory, fileName);
        int c = 0;
        while (file.exists()) {
            c++;
            fileName = preferredName + c + extension;
            file = new File(preferredDirectory, fileName);
        }
        return "file://" + preferredDirectory + File.separator + fileName;
    }

    /**
     * Copies all bytes of the asset into outputFile, replacing any content, in 8 KiB chunks.
     * Errors are printed and rethrown, and the finally block closes the input and then the output.
     */
    private static void copyStream(AssetFileDescriptor input, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(input.createInputStream());

            // Write the output file
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the stream. Only len bytes of the buffer are valid on
            // each pass, so a short final chunk is written exactly.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);

            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so prepareWallpaperFile can clear its URI and report the
            // failure.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to an asset path under the gallery folder, using
     * R.array.Gallery157100_photo_files. Positions come from the adapter, which lists
     * R.array.Gallery157100_photo_index_files, so both arrays are indexed by the same position. A
     * position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String photoPath(int position) {
        String imageFile = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery157100_photo_files);
        // An empty entry yields an empty string, which callers treat as "no photo", rather than a
        // path that ends at the folder.
        if (!"".equals(photoFiles[position])) {
            imageFile = "Gallery157100/gallery_817093_678369_157100/" + photoFiles[position];
        }
        return imageFile;
    }

    /**
     * Sets the photo at position as the wallpaper, doing nothing when canSetWallpaper is false. On
     * GINGERBREAD and later, or when SetWallpaperHelper asks for the chooser, the photo is copied
     * out, found in or inserted into MediaStore, and offered through an ACTION_ATTACH_DATA
     * chooser. If no app handles the chooser, SetWallpaperHelper's fallback or
     * WallpaperManager.setStream is used instead. Older versions go straight to setStream.
     */
    private void applyWallpaper(int position) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || SetWallpaperHelper.useSetAsChooser()) {
                if (canSetWallpaper) {
                    String imageFile = photoPath(position);
                    if (imageFile != "") {
                        // canSetWallpaper is true here, so the copy is named wallpaper plus the
                        // source extension.
                        Uri imageUri = prepareWallpaperFile(position, canSetWallpaper);
                        if (imageUri == null) {
                            return;
                        }
                        File wallpaperFile = new File(imageUri.getPath());
                        String strFilePath = wallpaperFile.getAbsolutePath();
                        Uri fileContentUri = null;
                        ContentResolver cr = getContentResolver();
                        String[] proj={MediaStore.Images.Media._ID};
                        // Looks for an existing MediaStore row whose DATA column equals the copy's
                        // absolute path, so its id can be reused.
                        Cursor cursor=cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
                                MediaStore.MediaColumns.DATA+"=? ", new String[]{strFilePath}, null);
                        if(cursor != null && cursor.moveToFirst()){
                            int id=cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // For example, id 42 gives EXTERNAL_CONTENT_URI with /42 appended.
                            fileContentUri= Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (wallpaperFile.exists()){
                            ContentValues values=new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, strFilePath);
                            fileContentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        // Without a content URI nothing is offered, and the method ends with no
                        // message.
                        if (fileContentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(fileContentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the app picked in the chooser read and write the MediaStore
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                // Reached when no app can handle the chooser. A fallback from
                                // SetWallpaperHelper takes precedence over setting the stream
                                // here.
                                if (SetWallpaperHelper.hasFallback()) {
                                    SetWallpaperHelper.runFallback(this);
                                    return;
                                }

                                // Fall back to setting the wallpaper directly
                                try {
                                    if (imageFile != "") {
                                        try {
                                            // Set before setStream so that WallpaperReceiver,
                                            // which toasts only while this is true, reports the
                                            // change; it is reset if the asset can't be read.
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(imageFile);
                                            WallpaperManager manager = WallpaperManager
                                                    .getInstance(this);
                                            try {
                                                // Streams the original asset, not the copy, to the
                                                // wallpaper; the stream is closed even if setStream
                                                // throws.
                                                manager.setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(
                                                    this,
                                                    R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // A NullPointerException abandons the attempt without any
                                    // message.
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                // Before GINGERBREAD, when the chooser isn't requested, the asset stream is set
                // directly with the same pending flag handling.
                String imageFile = photoPath(position);
                if (imageFile != "") {
                    try {
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(imageFile);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(
                                this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Opens the content activity at the tapped index, passed as index_position. CLEAR_TOP clears
     * activities above an existing instance of it. If the class can't be loaded, the tap does
     * nothing.
     */
    @Override
    public final void onItemClick(int position) {
        try {
            // Looked up by name at run time, so a ClassNotFoundException is possible and is
            // swallowed below.
            Class contentActivity = Class.forName("com.mivorio.dev678369.app817093.Gallery157100_Content");
            Intent i = new Intent(this, contentActivity);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);
            ActivityLauncher.launch(this, i);
        } catch (ClassNotFoundException e) {
            //Ignore
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Also called after each wallpaper attempt in applyWallpaper, where its result is not
        // used.
        return getString(R.string.Gallery157100_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names treated as parents of this screen, read from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Item ids carry the adapter position and group ids the action, 1 for wallpaper and 3 for
     * share, matching PhotoViewHolder.onCreateContextMenu. Group 1 asks for storage write
     * permission first when it isn't held; otherwise it applies the wallpaper at once. Each
     * handled group returns true even when nothing happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int layoutPosition = menuItem.getItemId();
        // NO_POSITION (-1) means the holder had no adapter position when the menu was built, so
        // the item is left to the superclass.
        if (layoutPosition == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(menuItem);
        }

        switch (menuItem.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    // Both values are kept so onRequestPermissionsResult can resume with the same
                    // photo. The direct request below also uses code 2.
                    pendingRequestCode = 2;
                    selectedPosition = layoutPosition;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            // True when the user has denied the request before, so a dialog
                            // explains the reason before asking again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user; the permission is requested
                                // again once the dialog is confirmed.
                                String infoDialogText = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener buttonListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Only OK repeats the request; Cancel just closes
                                                // the dialog, and no wallpaper is set.
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    ActivityCompat.requestPermissions(Gallery157100.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            pendingRequestCode);
                                                }
                                            }
                                        };
                                new AlertDialog.Builder(
                                        this)
                                        .setMessage(infoDialogText)
                                        .setPositiveButton(android.R.string.ok, buttonListener)
                                        .setNegativeButton(android.R.string.cancel, buttonListener)
                                        .create()
                                        .show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission already held, so the wallpaper is applied immediately.
                            applyWallpaper(selectedPosition);
                        }
                }
                return true;
            case 2:
                // Consumed without action; PhotoViewHolder adds no item in this group.
                return true;
            case 3:
                if (canShare) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    String photoPath = photoPath(layoutPosition);
                    if (photoPath != "") {
                        // The part after the authority is the asset path, which FileAssetProvider
                        // strips of its leading slash and opens.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev678369.app817093.provider.FileAssetProvider/" + photoPath));
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                return true;
        }
        return super.onContextItemSelected(menuItem);
    }


    /**
     * Registers the wallpaper-changed receiver, resolves the theme, then sizes the thumbnails and
     * sets up the list or grid and its adapter before loading the content ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery157100_activity_title);

        // Initialise layout
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter side; for example, 1080x1920 gives min(360, 640)
            // = 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Columns needed to span the width: 1080 / 360 = 3. If the division leaves a
            // remainder, one more column is added, so the thumbnails shrink rather than leave a
            // gap.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }
            // Final size fills the width exactly. For a width of 1000: 1000 / 333 = 3, but 3 <
            // 3.003, so there are 4 columns and 1000 / 4 = 250. For 1920x1080: 360 gives 6 columns
            // of 320.
            thumbnailSize = display.getWidth() / columnCount;
            // Tells RecyclerView that adapter changes never change its own size.
            recyclerView.setHasFixedSize(true);

            // layoutMode is 1, so a grid with columnCount columns is used; any unknown value falls
            // back to a list.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == 1) {
                // Spacing is added between grid cells only; the list gets none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Loaded once here and again from onDelayedAdLoad.
        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdTypes.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdTypes.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that isn't registered throws IllegalArgumentException, so this
        // relies on onCreate having registered it.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 2, when granted, resumes the wallpaper request from onContextItemSelected with the
        // stored selectedPosition. A denial, or a cancelled request with empty arrays, does
        // nothing. Any other code goes to the superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedPosition);
                } else {
                    return;
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one square thumbnail for each entry of R.array.Gallery157100_photo_index_files,
     * loading bitmaps through the shared ImageCache. The item count is that array's length.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery157100_photo_index_files;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder vh = (PhotoViewHolder) holder;
            if (vh != null) {
                if (vh.thumbnail != null) {
                    String imageFile = "Gallery157100/gallery_817093_678369_157100/" +
                            photoFiles[position];
                    ImageLoadTask imageLoadTask = new ImageLoadTask(vh.thumbnail, imageFile);
                    // The view is tagged with its file before the cache lookup. A cache hit sets
                    // the bitmap directly and clears the tag; on a miss the tag stays and
                    // imageLoadTask is handed to the cache.
                    vh.thumbnail.setTag(imageFile);
                    BitmapDrawable bd = imageCache.getBitmapDrawable(imageFile, imageLoadTask);
                    if (bd != null) {
                        vh.thumbnail.setImageDrawable(bd);
                        vh.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // create a new view
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);

            // Every holder gets the same thumbnail size and click listener.
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Makes each thumbnail a size by size square, forwards taps to the listener with the
         * adapter position, and builds the long-press menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener listener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View v, int size, PhotoClickListener listener) {
                super(v);
                this.listener = listener;

                v.setOnClickListener(this);
                // When neither action is available, no context menu listener is set, so a long
                // press builds no menu.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Width and height both equal size, for example 360 px when three columns span
                    // 1080.
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // May be NO_POSITION while an adapter update is pending; it is passed on
                    // unchanged.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view,
                                                  ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes the item id and the group selects the action;
                // onContextItemSelected decodes both.
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner and non-static, so it reads and clears the activity's wallpaperPending. A change
     * broadcast shows the success toast only while a request from this activity is pending, so
     * wallpaper changes made elsewhere stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {
            // No instances outside of the parent
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(
                        context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                // Cleared so a later broadcast doesn't toast again.
                wallpaperPending = false;
            }
        }
    }

}
