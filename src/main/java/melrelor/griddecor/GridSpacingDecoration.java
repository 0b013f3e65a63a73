/*
 * Sets item offsets for a grid with exactly three spans. The outer columns get edgeSpacing on
 * their outer side, every cell gets gapSpacing below it, and the inner side offsets are chosen so
 * each cell gives up the same total width. With any other span count, with non-grid layout params,
 * or for a full-width cell, the offsets from super are left unchanged.
 */
package melrelor.griddecor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * grid格子加间距类 spanCount = 3时，首尾排边距为15，中间为6
 */
public class GridSpacingDecoration extends BaseItemDecoration {
    /**
     * Both values are pixels converted from dp in the constructor, 15dp and 6dp.
     */
    int edgeSpacing;//首尾排边距
    int gapSpacing;//间距

    public GridSpacingDecoration(Context context, int spanCount) {
        super(spanCount);
        this.edgeSpacing = DensityUtils.dip2px(context, 15f);
        gapSpacing = DensityUtils.dip2px(context, 6f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Whatever super writes stays in outRect whenever the code below returns early or sets
        // nothing.
        super.getItemOffsets(outRect, view, parent, state);
        if (spanCount == 3) {
            //每个格子的左右偏移量
            int leftAndRightOffset = (int) (gapSpacing * (2 / 3.0) - edgeSpacing * (1 / 3.0));
            if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                if (layoutParams.getSpanSize() == spanCount) {// 占满整行的格子不设置边距
                    return;
                }
                if (layoutParams.getSpanIndex() == 0) {
                    outRect.set(edgeSpacing, 0, leftAndRightOffset, gapSpacing);
                } else if (layoutParams.getSpanIndex() == 2) {
                    outRect.set(leftAndRightOffset, 0, edgeSpacing, gapSpacing);
                } else {
                    // Middle column: the same width is taken on both sides.
                    outRect.set(gapSpacing - leftAndRightOffset, 0, gapSpacing - leftAndRightOffset, gapSpacing);
                }
            }
        }
    }
}
