/*
 * Tells from the build's manufacturer and model alone whether this device allows no wallpaper to
 * be set.
 */
package wallpaper.hd.backgrounds.best.quality;

import android.os.Build;

public final class DeviceCheck {

    private DeviceCheck() {
    }

    /**
     * @return whether this device gives apps no way to set the wallpaper, as Amazon's Kindle Fire
     *         tablets do. Goes by android.os.Build alone, so it needs no Context.
     */
    public static boolean isWallpaperBlocked() {
        // The constant sits on the left, so a null manufacturer gives false, and the model is
        // null-checked before its prefix.
        return "Amazon".equals(Build.MANUFACTURER) && Build.MODEL != null
                && Build.MODEL.startsWith("Kindle Fire");
    }
}
