/*
 * Checks ImageLoadTask and ImageCache together under Robolectric: a cache miss hands back null
 * while the task decodes the photo, a finished result is not shown on a view whose tag has moved
 * to another path, and a later request for the same path gets the cached drawable at once.
 */
package com.mivorio.dev678369.app817093;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTaskTest
{
    @Test
    public void aViewBoundAgainKeepsItsNewPathAndTheCacheThenAnswersAtOnce() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        final String path = FileAssetProviderTest.PHOTOS + "photo3.jpg";
        final ImageCache cache = ImageCache.getInstance(context);
        final ImageView view = new ImageView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
        view.setTag(path);
        final ImageLoadTask task = new ImageLoadTask(view, path);
        // Nothing else here executes the task, so this miss must start it; otherwise get below
        // would block forever.
        assertNull(cache.getBitmapDrawable(path, task));
        // The view is bound to another photo before the task is done.
        view.setTag(FileAssetProviderTest.PHOTOS + "photo1.jpg");
        // get waits for the background decode, and idling the main looper then runs the completion
        // that AsyncTask posts there.
        final BitmapDrawable loaded = task.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag no longer equals the task's path, so the stale image is expected to be dropped
        // rather than replace the newer binding.
        assertNull(view.getDrawable());
        // 480x360 halved once still covers 100x100; halved twice it would not.
        assertEquals(240, loaded.getBitmap().getWidth());

        final ImageLoadTask again = new ImageLoadTask(new ImageView(context), path);
        assertSame(loaded, cache.getBitmapDrawable(path, again));
        // PENDING shows that the cache hit answered without executing the second task.
        assertEquals(AsyncTask.Status.PENDING, again.getStatus());
    }
}
