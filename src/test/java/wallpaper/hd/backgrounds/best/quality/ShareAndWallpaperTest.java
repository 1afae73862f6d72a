/*
 * Robolectric tests of the photo menus and their two actions, share and set as wallpaper. The
 * actions are reached from a grid cell's long press, from the viewer's options menu and from a
 * long press on the viewer's photo. A shadow WallpaperManager records or refuses the wallpaper, so
 * the path that sets it directly can be checked. Helpers read back the shared stream, the copy
 * saved under Pictures and the chooser that was started. Each test grants, denies or withholds the
 * storage permission to drive the path that asks first and then resumes.
 */
package wallpaper.hd.backgrounds.best.quality;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareAndWallpaperTest.RecordingWallpaperManager.class)
public class ShareAndWallpaperTest {

    /**
     * The one permission asked for before a copy is saved, and also the expected content of that
     * request.
     */
    private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Keeps the last wallpaper that the app set, or fails as a full disk would. It replaces
     * Robolectric's own, which can't load on this SDK.
     */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        static byte[] wallpaper;
        /**
         * When set, setStream throws as soon as it is called, before it reads any data.
         */
        static boolean fail;

        @Implementation
        protected void setStream(InputStream data) throws IOException {
            if (fail) {
                throw new IOException("no room for the wallpaper");
            }
            // The whole stream is kept, so the test can compare it byte for byte with the asset.
            wallpaper = data.readAllBytes();
        }
    }

    @Before
    public void noWallpaperYet() {
        // Both fields are static and outlive a test, so each test starts with no wallpaper and no
        // failure.
        RecordingWallpaperManager.wallpaper = null;
        RecordingWallpaperManager.fail = false;
    }

    /** Long-presses a view and returns the menu dialog that opens. */
    private static AlertDialog longPress(View view) {
        // performLongClick returns true only when a listener consumed the press, so a view without
        // long-press handling fails here.
        assertTrue(view.performLongClick());
        // Idling lets the dialog show before the latest dialog is fetched.
        shadowOf(view.getContext().getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog longPressCell(Gallery205530 grid, int position) {
        return longPress(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(position));
    }

    private static AlertDialog longPressPhoto(Gallery205530_Content viewer) {
        // The photo is taken from the page the pager currently shows.
        return longPress(Screens.page(viewer, viewer.pager.getCurrentItem()).findViewById(R.id.photo));
    }

    private static void choose(AlertDialog menu, String title) {
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their displayed title, so a missing item fails with an
            // AssertionError instead of clicking the wrong one.
            if (items.getItem(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                // Idling lets the work posted by the click run before the caller checks its
                // result.
                shadowOf(menu.getContext().getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static byte[] photoBytes(Activity activity, int position) throws IOException {
        // Reads the full-size photo file at that position, which holds the bytes the app is
        // expected to share or save.
        String file = activity.getResources().getStringArray(R.array.Gallery205530_photo_files)[position];
        try (InputStream in = activity.getAssets().open("Gallery205530/gallery_990294_671315_205530/" + file)) {
            return in.readAllBytes();
        }
    }

    private static File saved(String name) {
        // Path of a saved copy in the public Pictures directory, inside the folder the app saves
        // to.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Sunset Wallpaper/" + name);
    }

    /** The chooser that the activity started, and the intent that it offers. */
    private static Intent offered(Activity activity, String chooserTitle) {
        // Takes the next started activity from the shadow's queue, so each call uses up one start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(chooserTitle, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertSharesPhoto(Activity activity, int position) throws IOException {
        Intent share = offered(activity, "Share using");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The type and the bytes are read back through the content resolver, the way a receiving
        // app would read the shared stream.
        assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(photoBytes(activity, position), in.readAllBytes());
        }
    }

    /** A copy named name holds the photo, and the ATTACH_DATA chooser offers its MediaStore row. */
    private static void assertOffersWallpaper(Activity activity, int position, String name) throws IOException {
        assertArrayEquals(photoBytes(activity, position), Files.readAllBytes(saved(name).toPath()));
        Intent attach = offered(activity, "Set as");
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The data must be a row under the external images table, meaning the copy was registered
        // with MediaStore before it was offered.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    private static void assertPhotoMenu(AlertDialog menu) {
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        // Both menus must offer exactly these two items, in this order.
        assertEquals(2, items.getCount());
        assertEquals("Set as wallpaper", items.getItem(0).toString());
        assertEquals("Share", items.getItem(1).toString());
    }

    private static void grantStorage() {
        // Permissions granted on the application apply to every activity the test builds
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    @Test
    public void menusOfferWallpaperAndShare() throws Exception {
        // The grid's first cell and the viewer's photo must open the same menu.
        assertPhotoMenu(longPressCell(Screens.grid(), 0));

        Gallery205530_Content viewer = Screens.viewer(0).get();
        Menu options = shadowOf(viewer).getOptionsMenu();
        // The options menu holds the same two actions, as items with ids.
        assertEquals("Set as wallpaper", options.findItem(R.id.set_as_wallpaper).getTitle().toString());
        assertEquals("Share", options.findItem(R.id.share).getTitle().toString());
        assertPhotoMenu(longPressPhoto(viewer));
    }

    @Test
    public void kindleFireOffersNoWallpaper() throws Exception {
        // These values pass DeviceCheck's manufacturer and model-prefix test, so the wallpaper
        // item drops out of both menus.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("Kindle Fire HDX");
        Gallery205530_Content viewer = Screens.viewer(0).get();
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        // Only Share is left in the long-press menu.
        assertEquals(1, longPressPhoto(viewer).getListView().getAdapter().getCount());
    }

    @Test
    public void shareStreamsThePhoto() throws Exception {
        Gallery205530 grid = Screens.grid();
        // Sharing needs no permission, so this test grants none.
        choose(longPressCell(grid, 2), "Share");
        assertSharesPhoto(grid, 2);

        Gallery205530_Content viewer = Screens.viewer(1).get();
        // Both the options item and the long press on the same page must share position 1.
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertSharesPhoto(viewer, 1);
        choose(longPressPhoto(viewer), "Share");
        assertSharesPhoto(viewer, 1);
    }

    @Test
    public void setAsWallpaperSavesANewCopyEachTime() throws Exception {
        grantStorage();
        Gallery205530 grid = Screens.grid();
        choose(longPressCell(grid, 1), "Set as wallpaper");
        // Each save takes the next free name, wallpaper.jpg first and then wallpaper1.jpg and
        // wallpaper2.jpg, even when the same photo is saved twice.
        assertOffersWallpaper(grid, 1, "wallpaper.jpg");

        Gallery205530_Content viewer = Screens.viewer(3).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertOffersWallpaper(viewer, 3, "wallpaper1.jpg");
        choose(longPressPhoto(viewer), "Set as wallpaper");
        assertOffersWallpaper(viewer, 3, "wallpaper2.jpg");
    }

    @Test
    public void withoutPermissionAsksAndGoesOnOnceGranted() throws Exception {
        Gallery205530 grid = Screens.grid();
        choose(longPressCell(grid, 1), "Set as wallpaper");
        // Without a grant the app requests storage and saves nothing yet.
        assertArrayEquals(STORAGE, shadowOf(grid).getLastRequestedPermission().requestedPermissions);
        assertFalse(saved("wallpaper.jpg").exists());
        // Clears the starts queued so far, so that offered reads the chooser started after the
        // grant.
        shadowOf(grid).clearNextStartedActivities();
        grantStorage();
        // Request code 2 is the one the app uses for this request, as the viewer half checks; the
        // pending action must resume on this callback.
        grid.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
        assertOffersWallpaper(grid, 1, "wallpaper.jpg");

        // The permission is denied again so the viewer takes the same path of asking first; the
        // copy it then saves is wallpaper1.jpg because wallpaper.jpg already exists.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        Gallery205530_Content viewer = Screens.viewer(2).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        shadowOf(viewer).clearNextStartedActivities();
        grantStorage();
        viewer.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
        assertOffersWallpaper(viewer, 2, "wallpaper1.jpg");
    }

    @Test
    public void deniedOrEmptyPermissionResultDoesNothing() throws Exception {
        Gallery205530 grid = Screens.grid();
        choose(longPressCell(grid, 1), "Set as wallpaper");
        Gallery205530_Content viewer = Screens.viewer(2).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        for (Activity activity : new Activity[] { grid, viewer }) {
            shadowOf(activity).clearNextStartedActivities();
            // A denial and an empty result, which Android delivers when the request is
            // interrupted, must both start nothing.
            activity.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
            activity.onRequestPermissionsResult(2, STORAGE, new int[0]);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // No copy is saved without a grant.
        assertFalse(saved("wallpaper.jpg").exists());
    }

    @Test
    public void withNoChooserTheWallpaperIsSetDirectly() throws Exception {
        grantStorage();
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // chooser can't open and the app sets the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery205530 grid = Screens.grid();
        choose(longPressCell(grid, 1), "Set as wallpaper");
        assertArrayEquals(photoBytes(grid, 1), RecordingWallpaperManager.wallpaper);
        Gallery205530_Content viewer = Screens.viewer(3).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertArrayEquals(photoBytes(viewer, 3), RecordingWallpaperManager.wallpaper);

        // Each activity shows the toast once, for the change that it asked for.
        for (int i = 0; i < 2; i++) {
            // A second broadcast adds no toast; four toasts would appear if each activity answered
            // every broadcast.
            grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(grid.getMainLooper()).idle();
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedWallpaperShowsTheFailureToast() throws Exception {
        // setStream now throws, so the direct path shows the failure toast at once instead of
        // waiting for a broadcast.
        RecordingWallpaperManager.fail = true;
        grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery205530 grid = Screens.grid();
        choose(longPressCell(grid, 1), "Set as wallpaper");
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
        Gallery205530_Content viewer = Screens.viewer(3).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // One failure toast per activity.
        assertEquals(2, ShadowToast.shownToastCount());

        // A later wallpaper change, made elsewhere, shows no success toast.
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(grid.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
