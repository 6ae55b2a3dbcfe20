/*
 * Loads one asset image for an ImageView in two passes: a bounds-only decode to learn the size,
 * then a subsampled decode chosen against the view's layout size. The result goes into ImageCache
 * on the background thread and is set on the view in onPostExecute only if the view's tag still
 * names this path.
 */
package com.mivorio.dev678369.app817093;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread at about the size of its view, caches it, and shows it
 * while the view still waits for that path.
 */
public final class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable>
{
    private final ImageView view;
    private final String path;
    private final int width;
    private final int height;

    public ImageLoadTask(ImageView view, String path)
    {
        this.view = view;
        this.path = path;
        // Only fixed sizes in the layout params count; MATCH_PARENT and WRAP_CONTENT are negative
        // and, like missing params, turn subsampling off.
        width = view.getLayoutParams() != null ? view.getLayoutParams().width : 0;
        height = view.getLayoutParams() != null ? view.getLayoutParams().height : 0;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params)
    {
        try
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            options.inJustDecodeBounds = false;
            // Halves the decoded size while both sides stay at least the view's size.
            options.inSampleSize = 1;
            // For a 1000x800 asset in a 200x200 view, the sample size goes from 1 to 2 (500x400)
            // to 4 (250x200) and stops, because 8 would give 125x100.
            while ((width > 0) && (height > 0) && (options.outWidth / (options.inSampleSize * 2) >= width)
                    && (options.outHeight / (options.inSampleSize * 2) >= height))
            {
                options.inSampleSize *= 2;
            }
            final Bitmap bitmap = decode(options);
            if (bitmap == null) return null;
            final BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
            ImageCache.getInstance(view.getContext()).put(path, drawable);
            return drawable;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException
    {
        // Each pass opens its own stream, since the first decode consumes it; the stream is closed
        // even when decoding throws.
        final InputStream stream = view.getContext().getAssets().open(path);
        try
        {
            return BitmapFactory.decodeStream(stream, null, options);
        }
        finally
        {
            stream.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable)
    {
        // A view rebound to another path keeps that path's image; clearing the tag marks the view
        // as no longer waiting.
        if ((drawable != null) && path.equals(view.getTag()))
        {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
