/*
 * Loads images from the app's assets through Glide, behind a lazily made process-wide instance,
 * and keeps them in an LRU cache keyed by asset path and weighed in bytes. load answers a cache
 * hit at once. On a miss it starts a Glide load and returns null, and the Glide target wraps the
 * bitmap, caches it and hands it to the caller's ImageLoadCallback. Callers tag their view first
 * so that the callback can tell whether the view still wants that path.
 */
package wallpaper.hd.backgrounds.best.quality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The app's one loader of asset images. Images are decoded by Glide, so GlideConfiguration's
 * options apply, and kept in a memory cache by asset path.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> cache;

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance holds no activity alive
            // after that activity ends.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    private ImageLoader(Context context) {
        this.context = context;
        // The limit is an eighth of the heap ceiling, in bytes: a 256 MB ceiling gives 32 MB of
        // bitmaps.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // Entries are weighed in bytes to match that limit, so a 1000 by 1000 ARGB_8888
                // bitmap counts as 4,000,000.
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    /**
     * Call on the main thread.
     * @return the cached image at once, or null while it loads; the callback gets it then, on the
     *         main thread.
     */
    public BitmapDrawable load(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap,
                            GlideAnimation<? super Bitmap> animation) {
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        cache.put(assetPath, drawable);
                        callback.onImageLoaded(drawable);
                    }
                });
        return null;
    }
}
