/*
 * Converts a gap in dp to pixels once and gives every grid item that many pixels on each side.
 */
package wallpaper.hd.backgrounds.best.quality;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves the same space, given in dp, around each item of a grid.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(Context context, float dp) {
        // The cast truncates: 1.5 dp at a density of 1.5 gives 2 px, not 2.25.
        space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        // Each item gets the full space on every side, so neighbouring items sit twice the space
        // apart.
        outRect.set(space, space, space, space);
    }
}
