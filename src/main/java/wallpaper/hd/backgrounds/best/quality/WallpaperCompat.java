/*
 * Gives fixed answers about wallpaper support to the wallpaper-setting code, and offers a fallback
 * that opens the system's wallpaper picker through a chooser.
 */
package wallpaper.hd.backgrounds.best.quality;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperCompat {

    private WallpaperCompat() {
    }

    /**
     * @return whether a device below API 9 offers the "set as" chooser: none does.
     */
    public static boolean hasSetAsSupport() {
        return false;
    }

    /**
     * @return whether the app has its own handler to open when no app takes ATTACH_DATA, in place
     *         of setting the wallpaper directly: it has none.
     */
    public static boolean hasFallbackHandler() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void openFallback(Activity activity) {
        // The chooser takes its title from set_as_chooser_title; ACTION_SET_WALLPAPER leads to
        // apps that pick a wallpaper, not to any given photo.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
