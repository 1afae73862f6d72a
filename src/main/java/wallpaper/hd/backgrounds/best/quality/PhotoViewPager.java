/*
 * A ViewPager with one added public field, activeView, where whoever drives the pager can keep the
 * view on the current page.
 */
package wallpaper.hd.backgrounds.best.quality;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager of photos.
 */
public class PhotoViewPager extends ViewPager {

    /** The view in use on the current page; cleared when another page is selected. */
    public View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
