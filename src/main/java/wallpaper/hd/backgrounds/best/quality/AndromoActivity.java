/*
 * Base activity that fixes the setup order for its subclasses: setUpActivity applies the theme,
 * then has the subclass install its layout, then sets the title the subclass returns. Subclasses
 * supply the layout, title, type, class names and promo choice. The root, content and ad-refresh
 * hooks default to off or to doing nothing.
 */
package wallpaper.hd.backgrounds.best.quality;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: applies the theme, the content layout and the title, and declares
 * the hooks that each activity answers for itself.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Call from onCreate, after super.onCreate, before looking up any view.
     */
    protected void setUpActivity() {
        // The theme goes first so that the layout inflated next takes its attributes.
        setTheme(getThemeStyle());
        setContentLayout();
        setTitle(getActivityTitle());
    }

    protected int getThemeStyle() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected abstract void setContentLayout();

    protected abstract String getActivityTitle();

    protected abstract String getActivityType();

    public abstract String[] getActivityClasses();

    protected abstract boolean shouldShowPromo();

    protected boolean isRootActivity() {
        return false;
    }

    protected boolean isContentActivity() {
        return false;
    }

    public void refreshAds() {
    }

    /**
     * Says whether a promo of a given kind is on. The app names only "none", which is off.
     */
    public static class PromoHelper {
        public boolean isEnabled(Context context, String promo) {
            // Any other value, null included, counts as enabled.
            return !"none".equals(promo);
        }
    }
}
