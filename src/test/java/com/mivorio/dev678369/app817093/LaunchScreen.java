/*
 * Finds the launcher activity by querying the package manager for a MAIN/LAUNCHER intent limited
 * to the app's own package, then builds it through Robolectric's full setup. After polling until
 * the visible thumbnails have images, it prints the support action bar's title in brackets. For
 * each on-screen row it also prints the photo file name and whether its thumbnail has a drawable.
 */
package com.mivorio.dev678369.app817093;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: runs the manifest's launcher activity under Robolectric and prints its screen.
 * Not part of the tests: `mvn -q test -Dtest=LaunchScreen`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen
{
    /** Idles the main looper until every thumbnail in view has its image, or ten seconds pass. */
    static void awaitThumbnails(RecyclerView recycler) throws InterruptedException
    {
        // 1000 rounds with a 10 ms sleep give the ten-second limit; on timeout it just returns,
        // and rows print as not shown.
        for (int i = 0; i < 1000; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            // Starting from a non-empty check keeps a list with no rows laid out yet from counting
            // as loaded.
            boolean loaded = recycler.getChildCount() > 0;
            for (int c = 0; c < recycler.getChildCount(); c++)
            {
                loaded &= ((ImageView)recycler.getChildAt(c).findViewById(R.id.thumbnail)).getDrawable() != null;
            }
            if (loaded) return;
            Thread.sleep(10);
        }
    }

    @Test
    public void start() throws Exception
    {
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        final ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        final RecyclerView recycler = (RecyclerView)activity.findViewById(R.id.recycler);
        awaitThumbnails(recycler);
        final String[] files = ((Gallery157100.PhotoAdapter)recycler.getAdapter()).photoFiles;
        System.out.println("[" + ((AppCompatActivity)activity).getSupportActionBar().getTitle() + "]");
        for (int c = 0; c < recycler.getChildCount(); c++)
        {
            final ImageView thumbnail = (ImageView)recycler.getChildAt(c).findViewById(R.id.thumbnail);
            // getChildAdapterPosition maps each row back to its index in photoFiles; the child
            // index equals it only when the first visible row is position 0.
            System.out.println("thumbnail " + (c + 1) + ": " + files[recycler.getChildAdapterPosition(recycler.getChildAt(c))]
                    + (thumbnail.getDrawable() != null ? " (shown)" : " (not shown)"));
        }
    }
}
