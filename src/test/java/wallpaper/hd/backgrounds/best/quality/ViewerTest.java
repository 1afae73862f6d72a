/*
 * Robolectric tests of the viewer. It must open at the requested index, and pages reached by
 * paging must show their own photo, title and caption. The captions item must hide and show the
 * panel on every live page, and the hidden state must survive recreation. Each test waits through
 * Screens until all image loads have landed before it checks pixels.
 */
package wallpaper.hd.backgrounds.best.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Bitmap photo(View page) {
        Drawable drawable = ((ImageView) page.findViewById(R.id.photo)).getDrawable();
        // Returns null when no bitmap is set, so a page still loading fails the pixel check with
        // an exception.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Checks that a page shows the photo, title and caption of its position. */
    private static void assertShows(Gallery205530_Content activity, int position) throws Exception {
        View page = Screens.page(activity, position);
        String file = activity.getResources().getStringArray(R.array.Gallery205530_photo_files)[position];
        Bitmap expected = BitmapFactory.decodeStream(activity.getAssets().open(
                "Gallery205530/gallery_990294_671315_205530/" + file));
        // Only the pixel at (100, 100) is compared, so each photo must be at least 101 pixels wide
        // and high.
        assertEquals(expected.getPixel(100, 100), photo(page).getPixel(100, 100));
        assertEquals(activity.getResources().getStringArray(R.array.Gallery205530_photo_titles)[position],
                text(page, R.id.title));
        assertEquals(activity.getResources().getStringArray(R.array.Gallery205530_photo_captions)[position],
                text(page, R.id.caption));
        // The panel is checked as visible, so this helper fits only pages whose captions have not
        // been hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.caption_panel).getVisibility());
    }

    @Test
    public void opensAtTheGivenIndex() throws Exception {
        Gallery205530_Content activity = Screens.viewer(2).get();
        assertEquals(2, activity.pager.getCurrentItem());
        assertShows(activity, 2);
    }

    @Test
    public void swipingShowsTheOtherPages() throws Exception {
        ActivityController<Gallery205530_Content> controller = Screens.viewer(2);
        Gallery205530_Content activity = controller.get();
        // Moving through 1 to 0 makes the pager build page 0, which was not live when the viewer
        // opened at 2.
        activity.pager.setCurrentItem(1);
        activity.pager.setCurrentItem(0);
        // The new page's load started only now, so the test waits again.
        Screens.loaded(controller);
        assertEquals(0, activity.pager.getCurrentItem());
        assertShows(activity, 0);
    }

    @Test
    public void captionsItemTogglesEveryLivePage() throws Exception {
        Gallery205530_Content activity = Screens.viewer(2).get();
        shadowOf(activity).clickMenuItem(R.id.captions);
        // Opened at 2, the pager keeps pages 1 to 3 live: the current page and one on each side.
        for (int position = 1; position <= 3; position++) {
            View panel = Screens.page(activity, position).findViewById(R.id.caption_panel);
            assertEquals(View.GONE, panel.getVisibility());
            // Only the page in view fades.
            if (position == 2) {
                assertNotNull(panel.getAnimation());
            } else {
                assertNull(panel.getAnimation());
            }
        }
        shadowOf(activity).clickMenuItem(R.id.captions);
        for (int position = 1; position <= 3; position++) {
            assertEquals(View.VISIBLE, Screens.page(activity, position).findViewById(R.id.caption_panel).getVisibility());
        }
    }

    @Test
    public void captionsStayHiddenAfterRecreation() throws Exception {
        ActivityController<Gallery205530_Content> controller = Screens.viewer(2);
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        // The hidden flag must outlive recreation, which rebuilds the activity and its pages.
        controller.recreate();
        Gallery205530_Content activity = Screens.loaded(controller).get();
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals(View.GONE, Screens.page(activity, 2).findViewById(R.id.caption_panel).getVisibility());
        // Page 0 is made only after recreation, so it must still start with its panel hidden.
        activity.pager.setCurrentItem(0);
        Screens.loaded(controller);
        assertEquals(View.GONE, Screens.page(activity, 0).findViewById(R.id.caption_panel).getVisibility());
    }
}
