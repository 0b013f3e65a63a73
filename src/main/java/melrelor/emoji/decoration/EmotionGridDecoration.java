/*
 * Spaces the cells of a staggered emotion grid whose column count is passed in. The constructor
 * converts dp sizes to pixels and spreads the width left over after 66dp cells and side margins
 * across the gaps. getItemOffsets gives cells shares of that gap and row-based top and bottom
 * padding, and gives full-span titles fixed padding. Cell indexes are adapter positions minus
 * EmotionAdapter.getTitleCount.
 */
package melrelor.emoji.decoration;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

import melrelor.emoji.adapter.EmotionAdapter;

/**
 * 表情面板 Grid Decoration, 列数由构造参数指定
 */
public class EmotionGridDecoration extends BaseItemDecoration {

    Context context;
    int columnSpacing;
    int titleHeight;
    int topPadding;
    int bottomPadding;
    int sectionGap;

    private Paint paint;

    public EmotionGridDecoration(Context context, int spanCount) {
        super(spanCount, AppUtil.DensityUtil.dip2px(context, 10));
        this.context = context;
        titleHeight = AppUtil.DensityUtil.dip2px(context, 45);
        bottomPadding = AppUtil.DensityUtil.dip2px(context, 18);
        topPadding = AppUtil.DensityUtil.dip2px(context, 15);
        sectionGap = AppUtil.DensityUtil.dip2px(context, 12);
        // spanCount must be at least 2, or the division by spanCount - 1 throws; with four columns
        // at 1px per dp on a 360px screen, (360 - 264 - 30) / 3 = 22.
        columnSpacing = (AppUtil.getScreenWidth(context) - AppUtil.DensityUtil.dip2px(context, 66) * spanCount - topPadding * 2) / (spanCount - 1);
        paint = new Paint();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        final int pos = lp.getSpanIndex();
        if (!lp.isFullSpan()) {
            if (parent.getAdapter() instanceof EmotionAdapter) {
                EmotionAdapter adapter = (EmotionAdapter) parent.getAdapter();
                int size = parent.getAdapter().getItemCount() - adapter.getTitleCount();
                // Subtracting title and header rows turns the adapter position into a cell index
                // from 0.
                int position = parent.getChildAdapterPosition(view) - adapter.getTitleCount();
                int column = position % spanCount;
                int row = position / spanCount;
                int lastRow = (size - 1) / spanCount;

                // With spacing 22 and four columns the left/right pairs are 0/17, 5/11, 11/6 and
                // 16/0, so neighbouring cells always add up to 22.
                outRect.left = columnSpacing * column / spanCount;
                outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;

                // The first row of cells gets topPadding; every later row gets columnSpacing above
                // it.
                if (position >= spanCount) {
                    outRect.top = columnSpacing; // item top
                } else {
                    outRect.top = topPadding; // item top
                }
                // Rows are found by integer division, so with 9 cells in four columns lastRow is 2
                // and only cell 8 gets the extra bottom space.
                if (row == lastRow) {
                    outRect.bottom = bottomPadding + titleHeight; // item bottom
                }
            }

        } else {

            // Full-span rows always get bottom padding, and top padding only at adapter position
            // 0.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = topPadding;
            }

            outRect.bottom = bottomPadding;
        }
    }
}
