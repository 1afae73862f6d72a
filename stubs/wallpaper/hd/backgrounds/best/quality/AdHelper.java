// Stand-in for the app's ad network, which can't be had here: it shows no ad and leaves the
// banner area empty. Replace this file with the real banner code to show ads.
package wallpaper.hd.backgrounds.best.quality;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

    private AdHelper() {
    }

    public static void showBanner(Activity activity, LinearLayout bannerLayout) {
    }
}
