/*
 * Serves files from the app's assets through content URIs. The URI path, minus its leading slash,
 * is the asset path, which is opened as a file descriptor through the AssetManager obtained in
 * onCreate. query returns a one-row cursor with a display name, a size when one is known, a mime
 * type and _data. Every URI is reported as image/jpeg, and insert, update, delete and openFile
 * change nothing.
 */
package com.mivorio.dev678369.app817093;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set in onCreate; every open and query reads assets through it, so none of them works before
     * onCreate has run.
     */
    private AssetManager assets;

    /**
     * Builds the error text from a string resource of the application instance, with the URI
     * filled in.
     */
    private static String unableToOpenFileMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The same type for any URI, whatever the asset's real content is.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        assets = context.getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading '/', so a URI with path /a/b.jpg maps to the asset path a/b.jpg.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
        try {
            // An IOException, for example from a missing asset, becomes a FileNotFoundException,
            // the only checked exception this method declares.
            return assets.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // Same lookup as openAssetFile; the MIME filter and the options are not consulted.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
        try {
            return assets.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        // Stays 0 when the asset can't be opened, and 0 hides the size column below.
        long length = 0;
        if (path != null) {
            try {
                AssetFileDescriptor descriptor = assets.openFd(path);
                if (descriptor != null) {
                    length = descriptor.getLength();
                    try {
                        // The descriptor is needed only for its length, so it is closed at once; a
                        // failure to close is ignored.
                        descriptor.close();
                    } catch (IOException e) {
                        //Ignore
                    }
                }
            } catch (IOException e) {
                //Ignore
            }
        }

        // The size column is only reported when the length is known
        int columnCount = 4;
        if (length == 0) {
            columnCount--;
        }

        // With a known length such as 2048, the columns are display name, size, mime_type and
        // _data; with 0 the size column is dropped, leaving three.
        String[] columnNames = new String[columnCount];
        int i = 0;
        columnNames[i] = OpenableColumns.DISPLAY_NAME;
        i++;
        if (length != 0) {
            columnNames[i] = OpenableColumns.SIZE;
            i++;
        }

        columnNames[i] = "mime_type";
        i++;

        // Holds the last path segment, not a file system path.
        columnNames[i] = "_data";

        MatrixCursor cursor = new MatrixCursor(columnNames);
        Object[] row;
        // Row values must line up with columnNames, so both use the same length test.
        if (length == 0) {
            row = new Object[] {
                    uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment()
            };
        } else {
            row = new Object[] {
                    uri.getLastPathSegment(),
                    length,
                    "image/jpeg",
                    uri.getLastPathSegment()
            };
        }

        cursor.addRow(row);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
