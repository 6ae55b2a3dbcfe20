/*
 * Robolectric tests of the app's content provider that serves bundled assets. They check the query
 * columns for a present and a missing file, and the error text when opening a missing one. PHOTOS
 * and assertSharesPhoto are shared with the screen tests, which check their share intents with
 * them.
 */
package com.mivorio.dev678369.app817093;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest
{
    static final String PHOTOS = "Gallery157100/gallery_817093_678369_157100/";
    /**
     * The URI path after the authority is the asset path itself, which the provider maps onto the
     * assets folder.
     */
    private static final Uri PHOTO1 = Uri.parse("content://com.mivorio.dev678369.app817093.provider.FileAssetProvider/" + PHOTOS + "photo1.jpg");

    /**
     * Reads the whole stream and closes it even when reading fails.
     */
    private static byte[] read(InputStream stream) throws Exception
    {
        try
        {
            return stream.readAllBytes();
        }
        finally
        {
            stream.close();
        }
    }

    /** Checks that a share chooser's stream, opened as another app would, gives the photo's bytes. */
    static void assertSharesPhoto(Intent chooser, String file) throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must carry the asset path unchanged, and the bytes read through the
        // resolver, as a receiving app would read them, must match the asset's bytes.
        assertEquals("/" + PHOTOS + file, stream.getPath());
        assertArrayEquals(read(context.getAssets().open(PHOTOS + file)), read(context.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void queryDescribesThePhotoAndLeavesOutTheSizeOfAMissingFile() throws Exception
    {
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final Cursor cursor = resolver.query(PHOTO1, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("photo1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(read(RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + "photo1.jpg")).length,
                cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        assertEquals("photo1.jpg", cursor.getString(cursor.getColumnIndex("_data")));
        cursor.close();

        // Appending gives .../photo1.jpg/missing.jpg, a path with no asset behind it.
        final Cursor missing = resolver.query(Uri.withAppendedPath(PHOTO1, "missing.jpg"), null, null, null, null);
        missing.moveToFirst();
        // For a missing file the size column is left out altogether rather than set to 0, while
        // the type still comes back as image/jpeg.
        assertEquals(-1, missing.getColumnIndex(OpenableColumns.SIZE));
        assertEquals("image/jpeg", missing.getString(missing.getColumnIndex("mime_type")));
        missing.close();
    }

    @Test
    public void openingAMissingFileNamesIt() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        final Uri missing = Uri.withAppendedPath(PHOTO1, "missing.jpg");
        try
        {
            context.getContentResolver().openInputStream(missing);
            fail();
        }
        catch (FileNotFoundException e)
        {
            // The message is built from the unable_to_open_file string, with the full URI as its
            // argument.
            assertEquals(context.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }
}
