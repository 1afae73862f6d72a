/*
 * Robolectric tests of the grid activity. Launching must lay out one cell per thumbnail, each
 * showing its decoded asset, and tapping a cell must start the viewer at the tapped position.
 * Screens.grid waits for every image load to finish, so the drawables checked here are already in
 * place.
 */
package wallpaper.hd.backgrounds.best.quality;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void launchShowsEachThumbnailInItsCell() throws Exception {
        Gallery205530 activity = Screens.grid();
        assertEquals("Sunset Wallpaper", activity.getTitle());
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        String[] thumbnails = activity.getResources().getStringArray(R.array.Gallery205530_photo_index_files);
        // getChildCount counts only laid-out children, so this holds only while every cell fits on
        // the test screen.
        assertEquals(thumbnails.length, recycler.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            Bitmap expected = BitmapFactory.decodeStream(activity.getAssets().open(
                    "Gallery205530/gallery_990294_671315_205530/" + thumbnails[i]));
            ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
            Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // Only the pixel at (5, 5) is compared, so each thumbnail must be at least 6 by 6
            // pixels.
            assertEquals(expected.getPixel(5, 5), shown.getPixel(5, 5));
            // GlideConfiguration, registered in the manifest, asks for 32-bit decoding.
            assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
        }
    }

    @Test
    public void tapOpensTheViewerAtThatPosition() throws Exception {
        Gallery205530 activity = Screens.grid();
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery205530_Content.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }
}
