/*
 * Derives a gallery number from the calling context's class name.
 */
package wallpaper.hd.backgrounds.best.quality;

import android.content.Context;

public final class GalleryIds {

    private GalleryIds() {
    }

    /**
     * @return the gallery's id, the number in the calling activity's class name (205530 for
     *         Gallery205530), or -1 where the name holds none.
     */
    public static int get(Context context) {
        // Every non-digit is dropped and the remaining digits are joined, so a name ending in
        // "_Content" yields the same number as its gallery; digits beyond int range make parseInt
        // throw.
        String digits = context.getClass().getSimpleName().replaceAll("\\D", "");
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }
}
