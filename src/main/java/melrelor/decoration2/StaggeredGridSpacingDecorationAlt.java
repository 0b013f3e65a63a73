/*
 * Offsets items in a staggered grid by their span: span 0 takes the inherited spacing on its left,
 * every other span takes it on its right. The base decoration gets 2 and 7dp in pixels.
 */
package melrelor.decoration2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * RecyclerView for staggered grid layout ItemDecoration adjustment common
 */

public class StaggeredGridSpacingDecorationAlt extends BaseItemDecoration {

    public StaggeredGridSpacingDecorationAlt(Context context) {
        super(2, AppUtil.DensityUtil.dip2px(context, 7.0F));
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int column = lp.getSpanIndex();
        // Full-span items fall through, leaving the rect as RecyclerView passed it, which it
        // zeroes before each call.
        if (!lp.isFullSpan()) {
            if (column == 0) {
                /* 左列 */
                rect.left = spacing;
            } else {
                /* 右列 */
                rect.right = spacing;
            }
        }
    }
}
