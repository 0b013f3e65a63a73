/*
 * Item decoration for a staggered grid that insets the outer side of each item that does not span
 * the full width. Items in the first span get left spacing and items in any other span get right
 * spacing.
 */
package melrelor.shop3;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class StaggeredSpacingDecoration extends BaseItemDecoration {

    public StaggeredSpacingDecoration(Context context) {
        // Default spacing is 10 dip converted to pixels for this context.
        super(2, AppUtil.DensityUtil.dip2px(context, 10.0F));
    }

    public StaggeredSpacingDecoration(Context context, float density){
        // The second argument is taken as a dip amount and converted to pixels.
        super(2,AppUtil.DensityUtil.dip2px(context,density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // The cast fails unless the RecyclerView lays out with StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams lp =
                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int column = lp.getSpanIndex();
        // Full-span items get no inset from this method.
        if (!lp.isFullSpan()) {
            if (column == 0) {
                outRect.left = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }
}
