/*
 * Adds horizontal spacing to items laid out by a StaggeredGridLayoutManager. Items in span 0 get a
 * left offset, items in any other span get a right offset, and full-span items get none. The
 * constructor hands the base decoration 2 and 7dp converted to pixels.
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

public class StaggeredGridSpacingDecoration extends BaseItemDecoration {

    public StaggeredGridSpacingDecoration(Context context) {
        super(2, AppUtil.DensityUtil.dip2px(context, 7.0F));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager, because any
        // other layout params throw ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int column = layoutParams.getSpanIndex();
        if (!layoutParams.isFullSpan()) {
            if (column == 0) {
                /* 左列 */
                outRect.left = spacing;
            } else {
                /* 右列 */
                outRect.right = spacing;
            }
        }
    }
}
