package wallpaper.hd.backgrounds.best.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** Runs the main looper until done holds, while Glide decodes on its own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void launchShowsEachThumbnailInItsCell() throws Exception {
        Gallery205530 activity = Robolectric.setupActivity(Gallery205530.class);
        assertEquals("Sunset Wallpaper", activity.getTitle());
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        String[] thumbnails = activity.getResources().getStringArray(R.array.Gallery205530_photo_index_files);
        assertEquals(thumbnails.length, recycler.getChildCount());
        waitFor(() -> thumbnail(recycler, thumbnails.length - 1) != null);
        for (int i = 0; i < thumbnails.length; i++) {
            Bitmap expected = BitmapFactory.decodeStream(activity.getAssets().open(
                    "Gallery205530/gallery_990294_671315_205530/" + thumbnails[i]));
            Bitmap shown = thumbnail(recycler, i);
            assertEquals(expected.getPixel(5, 5), shown.getPixel(5, 5));
            // GlideConfiguration, registered in the manifest, asks for 32-bit decoding.
            assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
        }
    }

    private static Bitmap thumbnail(RecyclerView recycler, int position) {
        Drawable drawable = ((ImageView) recycler.getChildAt(position).findViewById(R.id.thumbnail)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void tapOpensTheViewerAtThatPosition() {
        Gallery205530 activity = Robolectric.setupActivity(Gallery205530.class);
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        recycler.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery205530_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
    }
}
