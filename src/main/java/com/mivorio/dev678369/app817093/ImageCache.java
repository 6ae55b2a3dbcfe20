/*
 * Process-wide LRU cache of decoded thumbnails keyed by asset path. ImageLoadTask fills it from
 * its background thread, and getBitmapDrawable reads it and starts a load on a miss. Entries are
 * evicted least recently used first once their total bytes pass the limit.
 */
package com.mivorio.dev678369.app817093;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The thumbnails decoded so far, by asset path, held up to an eighth of the app's memory.
 */
public final class ImageCache
{
    private static ImageCache instance;

    /**
     * The limit and sizeOf are both in bytes; a 256 MB heap gives a 32 MB cache, and the min keeps
     * the cast within int range.
     */
    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int)Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE))
            {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable)
                {
                    return drawable.getBitmap().getByteCount();
                }
            };

    public static synchronized ImageCache getInstance(Context context)
    {
        // Synchronized so two threads asking at once cannot create two caches.
        if (instance == null) instance = new ImageCache();
        return instance;
    }

    /**
     * Gives the cached drawable for the path; else starts the task, when there is one, which
     * puts the drawable in later, and gives null.
     */
    public BitmapDrawable getBitmapDrawable(String path, ImageLoadTask task)
    {
        final BitmapDrawable drawable = drawables.get(path);
        // A miss with a task starts it on the shared pool, so several thumbnails decode at once; a
        // null task, as the viewer passes, only peeks.
        if ((drawable == null) && (task != null)) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return drawable;
    }

    void put(String path, BitmapDrawable drawable)
    {
        drawables.put(path, drawable);
    }
}
