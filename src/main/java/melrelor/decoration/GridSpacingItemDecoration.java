/*
 * Adds horizontal edge spacing to grid cells on top of the base decoration. Single-span items in
 * the first column get a left inset, and those in the last column a right inset, of 11.5 dp
 * converted to pixels.
 */
package melrelor.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class GridSpacingItemDecoration extends BaseItemDecoration {

    int edgeSpacing;

    public GridSpacingItemDecoration(Context ctx, int spanCount) {
        super(spanCount);
        edgeSpacing = DensityUtils.dip2px(ctx, 11.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // Only single-span items are adjusted, and outRect.set replaces whatever the base
            // class set. With spanCount 3, index 0 gets the left inset, 2 gets the right inset and
            // 1 gets zero.
            if (lp.getSpanSize() == 1) {
                int itemPosition = lp.getSpanIndex() % spanCount;

                if (itemPosition == 0) {
                    outRect.set(edgeSpacing, 0, 0, 0);
                }
                else if (itemPosition == spanCount - 1) {
                    outRect.set(0, 0, edgeSpacing, 0);
                }
                else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }

    }
}
