/*
 * Test helpers that build the grid or the viewer activity, then alternate sleeping with draining
 * the main looper until no ImageView carries a tag. The tag is the mark that ImageLoadCallback and
 * the viewer page clear once their image is set. page reaches into the viewer's adapter for the
 * view of a page.
 */
package wallpaper.hd.backgrounds.best.quality;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app's screens and waits until each image on them has loaded. Glide outlives a test,
 * but the main looper's queue does not: a load left running would never be delivered, so no test
 * ends with one.
 */
final class Screens {

    static Gallery205530 grid() throws InterruptedException {
        return loaded(Robolectric.buildActivity(Gallery205530.class).setup()).get();
    }

    static ActivityController<Gallery205530_Content> viewer(int index) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery205530_Content.class)
                .putExtra("index_position", index);
        return loaded(Robolectric.buildActivity(Gallery205530_Content.class, intent).setup());
    }

    /** The view of the viewer's page at position, while that page is live. */
    static View page(Gallery205530_Content viewer, int position) {
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    /** Runs the main looper until no ImageView still waits for its image (its tag names it). */
    static <T extends ActivityController<?>> T loaded(T controller) throws InterruptedException {
        View root = controller.get().getWindow().getDecorView();
        // At most 1000 rounds of 10 ms, about ten seconds, before the assertion below gives up.
        for (int i = 0; i < 1000 && waiting(root); i++) {
            // Sleeping gives Glide's background work time to finish; idling then runs the results
            // it posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("images still loading", !waiting(root));
        return controller;
    }

    private static boolean waiting(View view) {
        // Any ImageView with a tag counts as waiting, whatever the tag holds; the walk goes
        // depth-first and stops at the first one found.
        if (view instanceof ImageView && view.getTag() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (waiting(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
