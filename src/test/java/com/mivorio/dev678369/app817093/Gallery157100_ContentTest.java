/*
 * Robolectric tests of the photo viewer screen. They cover the chosen page with its title, caption
 * and Glide-loaded photo, the caption toggle across pages and recreation, Up to the index, and
 * sharing. They also cover setting as wallpaper through the permission flow or by the app itself,
 * and the missing wallpaper item when the device restricts wallpapers. Each test opens the viewer
 * at an index_position through open() and reads pages through the adapter's fragment references
 * after idling the main looper.
 */
package com.mivorio.dev678369.app817093;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery157100_ContentTest
{
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startGlideAnew() throws Exception
    {
        // Glide keeps a process-wide instance; calling its private tearDown by reflection gives
        // each test a fresh one, so nothing loaded by an earlier test is already in memory.
        final Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    private ActivityController<Gallery157100_Content> open(int position)
    {
        // setup() takes the activity through create, start and resume, with the position passed as
        // the index_position extra.
        return Robolectric.buildActivity(Gallery157100_Content.class,
                new Intent(application, Gallery157100_Content.class).putExtra("index_position", position)).setup();
    }

    private static View page(Gallery157100_Content activity, int position)
    {
        // Idling runs pending main-thread work such as fragment transactions, so the page's view
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static boolean captionsShown(Gallery157100_Content activity, int position)
    {
        final View page = page(activity, position);
        final boolean shown = page.findViewById(R.id.title).getVisibility() == View.VISIBLE;
        // Title and caption must always agree; the helper fails the test if they differ.
        assertEquals(shown, page.findViewById(R.id.caption).getVisibility() == View.VISIBLE);
        return shown;
    }

    /** A viewer that keeps the base class's unpinned overrides. */
    public static class Unpinned extends Gallery157100_Content
    {
        @Override
        protected int getDetailOverridesResId()
        {
            // Returning the base default undoes the viewer's own override, which lets the test
            // compare the pinned and unpinned themes.
            return R.style.DetailOverrides_UnpinnedNoImage;
        }
    }

    @After
    public void restoreTextureLimits()
    {
        // TextureLimits is static, so without this reset a limit lowered by one test would carry
        // into the next.
        TextureLimits.maxWidth = 2048;
        TextureLimits.maxHeight = 2048;
    }

    @Test
    public void showsTheChosenPhotoWithTitleAndCaptionAndSwipingKeepsTheCaptionState() throws Exception
    {
        // With the limit at 240, Glide's override makes the decoded bitmap 240 pixels wide.
        TextureLimits.maxWidth = 240;
        TextureLimits.maxHeight = 240;
        final Gallery157100_Content activity = open(1).get();
        assertEquals(1, activity.viewPager.getCurrentItem());
        final View page = page(activity, 1);
        assertEquals("Green", ((TextView)page.findViewById(R.id.title)).getText().toString());
        assertEquals("A green placeholder photo", ((TextView)page.findViewById(R.id.caption)).getText().toString());
        assertTrue(captionsShown(activity, 1));
        final ImageView photo = (ImageView)page.findViewById(R.id.photo);
        Drawable shown = null;
        // Glide decodes off the main thread. This loop polls every 10ms for up to about 10
        // seconds, idling the looper so results are delivered, until a GlideBitmapDrawable is
        // shown.
        for (int i = 0; (i < 1000) && !(shown instanceof GlideBitmapDrawable); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = photo.getDrawable();
            // A photo that was not in memory fades in over what was shown before.
            if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable)shown).getDrawable(1);
        }
        final Bitmap bitmap = ((GlideBitmapDrawable)shown).getBitmap();
        assertEquals(240, bitmap.getWidth());
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        final int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The centre pixel of the second photo must be a true ARGB_8888 green, with its green
        // channel more than 50 above both red and blue.
        assertTrue(Color.green(pixel) > Color.red(pixel) + 50 && Color.green(pixel) > Color.blue(pixel) + 50);

        // Turns captions off. Page 2, already created as the neighbour, is then forced back on, to
        // check that bringing it into view reapplies the off state.
        shadowOf(activity).clickMenuItem(R.id.captions);
        // A page that has fallen out of step is brought back to the state when it comes into view.
        ((PhotoViewerFragment)activity.pagerAdapter.fragmentRefs.get(2).get()).setCaptionsVisible(true, false);
        activity.viewPager.setCurrentItem(2);
        assertFalse(captionsShown(activity, 2));
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation()
    {
        final ActivityController<Gallery157100_Content> controller = open(1);
        // The toggle must reach the neighbouring page 0 as well, not only the page in view.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertFalse(captionsShown(controller.get(), 1));
        assertFalse(captionsShown(controller.get(), 0));
        // After recreation the off state is kept, and the next toggle turns both live pages back
        // on.
        controller.recreate();
        assertFalse(captionsShown(controller.get(), 0));
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertTrue(captionsShown(controller.get(), 1));
        assertTrue(captionsShown(controller.get(), 0));

        // A page told before its view exists comes up in that state.
        final PhotoViewerFragment early = PhotoViewerFragment.newInstance(FileAssetProviderTest.PHOTOS + "photo1.jpg", "Red", "", true, null);
        // The fragment was made with a null cache, so it falls back to the shared ImageCache. This
        // call comes before any view exists and only stores the state.
        early.setCaptionsVisible(false, false);
        // commitNow creates the view at once, so the stored state can be read straight after.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, early).commitNow();
        assertEquals(View.GONE, early.getView().findViewById(R.id.title).getVisibility());
    }

    @Test
    public void upReturnsToTheIndexAndTheViewerRunsPinned()
    {
        final int[] overlay = {R.attr.windowActionBarOverlay};
        // The base default style turns windowActionBarOverlay on, while the viewer's own theme
        // leaves it off, so the viewer is laid out below the bar rather than under it.
        assertTrue(Robolectric.buildActivity(Unpinned.class).setup().get().getTheme().obtainStyledAttributes(overlay).getBoolean(0, false));
        final Gallery157100_Content activity = open(0).get();
        assertFalse(activity.getTheme().obtainStyledAttributes(overlay).getBoolean(0, true));
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Up must start the index with CLEAR_TOP and finish the viewer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery157100.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesThePhotoInView() throws Exception
    {
        final Gallery157100_Content activity = open(2).get();
        // Position 2 is the third photo, so the shared file is photo3.jpg.
        shadowOf(activity).clickMenuItem(R.id.share);
        FileAssetProviderTest.assertSharesPhoto(shadowOf(activity).getNextStartedActivity(), "photo3.jpg");
    }

    @Test
    public void setsAsWallpaperFromBothMenusOnceTheStoragePermissionIsGranted()
    {
        final List<String> paths = Gallery157100Test.mediaStorePaths();
        final Gallery157100_Content activity = open(1).get();
        // Asking for a rationale makes the set-as item show a dialog first. Its positive button
        // triggers the permission request with request code 2, which Robolectric records as a
        // REQUEST_PERMISSIONS activity start.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        final AlertDialog rationale = (AlertDialog)ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand, with 0 being PERMISSION_GRANTED; the copy then goes
        // ahead and is offered to Set as.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        Gallery157100Test.assertSetAsWallpaper(activity, paths, "wallpaper.jpg");

        final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        page(activity, 1).findViewById(R.id.photo).createContextMenu(menu);
        // Item 0 of the photo's context menu does the same; the second copy is named
        // wallpaper1.jpg, so it does not take the first copy's name.
        activity.onContextItemSelected(menu.getItem(0));
        Gallery157100Test.assertSetAsWallpaper(activity, paths, "wallpaper1.jpg");
    }

    @Test
    public void setsTheWallpaperItselfWhenNoAppTakesTheChooser()
    {
        Gallery157100Test.mediaStorePaths();
        // checkActivities makes startActivity fail for intents that nothing resolves. With no
        // taker for the chooser, the activity sets the wallpaper itself through WallpaperManager.
        shadowOf(application).checkActivities(true);
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Gallery157100_Content activity = open(0).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(application)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The success toast waits for the WALLPAPER_CHANGED broadcast, which the test sends itself
        // and then idles to deliver.
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(application.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // With a wallpaper picker on the device, the picker is started instead.
        final ComponentName picker = new ComponentName("org.example.picker", "org.example.picker.Picker");
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering an activity with a SET_WALLPAPER filter makes hasFallback true, so the next
        // tap starts that picker instead.
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(picker, filter);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aDeviceThatRestrictsWallpapersGetsNoWallpaperItem()
    {
        // With wallpapers unsupported, DeviceCapabilities reports a restriction, and the options
        // menu leaves out set as wallpaper but keeps captions.
        shadowOf(WallpaperManager.getInstance(application)).setIsWallpaperSupported(false);
        final Gallery157100_Content activity = open(0).get();
        final Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
    }
}
