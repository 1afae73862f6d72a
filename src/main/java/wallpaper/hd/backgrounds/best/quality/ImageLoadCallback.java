/*
 * Delivers a loaded image to one ImageView, using the view's tag as a guard so that a view rebound
 * since keeps its newer image.
 */
package wallpaper.hd.backgrounds.best.quality;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded image into its view, unless the view has been bound to another path since: the
 * view's tag names the path it waits for.
 */
public class ImageLoadCallback {

    private final ImageView view;
    private final String path;

    public ImageLoadCallback(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag marks the view as no longer waiting; the test helper Screens counts
            // any ImageView with a tag as a load still in flight.
            view.setTag(null);
        }
    }
}
