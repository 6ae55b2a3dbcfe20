/*
 * Robolectric tests of the index screen: it shows one thumbnail per photo in a grid with 4dp gaps
 * and no Up, a tap starts the viewer at that position, and a long press offers sharing and setting
 * the photo as wallpaper. mediaStorePaths and assertSetAsWallpaper are reused by the viewer tests.
 * Native graphics mode gives real pixel decoding, so the shown bitmaps can be compared with the
 * assets.
 */
package com.mivorio.dev678369.app817093;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery157100Test
{
    /**
     * JUnit makes a new test instance per test, so these initialisers give every test a freshly
     * set-up activity.
     */
    private final Gallery157100 activity = Robolectric.buildActivity(Gallery157100.class).setup().get();
    private final RecyclerView recycler = (RecyclerView)activity.findViewById(R.id.recycler);

    /** Long-presses the thumbnail and picks the menu item of the given group. */
    private void longPress(int position, int group)
    {
        // Builds the context menu that the item view would show and passes every item of the group
        // to the activity, as a user's pick would. The tests use group 3 to share and group 1 to
        // set as wallpaper.
        final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        recycler.getChildAt(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++)
        {
            final MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) activity.onContextItemSelected(item);
        }
    }

    @Test
    public void showsEveryThumbnailAndNoUp() throws Exception
    {
        // Thumbnails decode on background tasks, so the test waits for them before reading the
        // views.
        LaunchScreen.awaitThumbnails(recycler);
        assertEquals("Gallery", activity.getSupportActionBar().getTitle());
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(3, recycler.getChildCount());
        assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);
        // 4dp between neighbours, at this screen's density of 1.
        assertEquals(4, recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight());
        for (int i = 0; i < 3; i++)
        {
            final Bitmap shown = ((BitmapDrawable)((ImageView)recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
            final Bitmap photo = BitmapFactory.decodeStream(activity.getAssets().open(FileAssetProviderTest.PHOTOS + "photo" + (i + 1) + ".jpg"));
            // Matching the corner pixel of each shown bitmap against a full decode of photo1 to
            // photo3 checks that each position shows its own photo.
            assertEquals(photo.getPixel(0, 0), shown.getPixel(0, 0));
        }
    }

    @Test
    public void tappingAThumbnailOpensItsPhoto()
    {
        recycler.getChildAt(1).performClick();
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery157100_Content.class.getName(), started.getComponent().getClassName());
        // The position reaches the viewer as the index_position extra.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressSharesThePhoto() throws Exception
    {
        longPress(2, 3);
        FileAssetProviderTest.assertSharesPhoto(shadowOf(activity).getNextStartedActivity(), "photo3.jpg");
    }

    /**
     * Puts a media store in place that takes the copy's path as the platform does for this
     * target SDK (Robolectric's own refuses every _data insert), and gives the paths inserted.
     */
    static List<String> mediaStorePaths()
    {
        final List<String> paths = new ArrayList<String>();
        // Registering under MediaStore's authority routes the app's inserts to this provider for
        // the rest of the test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider()
        {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            @Override public String getType(Uri uri) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

            @Override
            public Uri insert(Uri uri, ContentValues values)
            {
                paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
                // Ids count up from 1 with each insert, so assertSetAsWallpaper can rebuild the
                // content URI of the latest row from the list size.
                return ContentUris.withAppendedId(uri, paths.size());
            }
        });
        return paths;
    }

    /** Checks that the photo was copied to the named file, given a media store row and offered to "Set as". */
    static void assertSetAsWallpaper(Activity activity, List<String> mediaStorePaths, String file)
    {
        final File copy = new File(mediaStorePaths.get(mediaStorePaths.size() - 1));
        assertTrue(copy.length() > 0);
        assertEquals(file, copy.getName());
        // The copy must sit one folder below the public Pictures directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), copy.getParentFile().getParentFile());
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        final Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStorePaths.size()), setAs.getData());
    }

    @Test
    public void longPressSetsThePhotoAsWallpaper()
    {
        final List<String> paths = mediaStorePaths();
        // Granting the permission first lets the copy go ahead in this test without a permission
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress(0, 1);
        assertSetAsWallpaper(activity, paths, "wallpaper.jpg");
    }
}
