/*
 * Spaces the cells of a seven-column staggered emotion grid. The constructor converts dp sizes to
 * pixels and derives the gap between columns from the screen width. getItemOffsets gives each
 * ordinary cell left and right shares of that gap, plus top and bottom padding that depends on its
 * row, and gives full-span title rows fixed padding. Cell indexes come from the adapter position
 * minus EmotionAdapter.getTitleCount.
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
 * 表情键盘【表情】面板 Grid Decoration
 */
public class BigEmotionGridDecoration extends BaseItemDecoration {

    Context context;
    int columnSpacing;
    int titleHeight;
    int topPadding;
    int bottomPadding;
    int sectionGap;

    private Paint paint;

    public BigEmotionGridDecoration(Context context) {
        // Seven columns and a 10dp value are passed to the base class.
        super(7, AppUtil.DensityUtil.dip2px(context, 10));
        this.context = context;
        titleHeight = AppUtil.DensityUtil.dip2px(context, 45);
        bottomPadding = AppUtil.DensityUtil.dip2px(context, 18);
        topPadding = AppUtil.DensityUtil.dip2px(context, 15);
        sectionGap = AppUtil.DensityUtil.dip2px(context, 12);
        // This is the screen width minus seven 33dp cells and two side margins, divided over six
        // gaps; at 1px per dp on a 360px screen that is (360 - 231 - 30) / 6 = 16.
        columnSpacing = (AppUtil.getScreenWidth(context) - AppUtil.DensityUtil.dip2px(context, 33) * 7 - topPadding * 2) / 6;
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
                // Title and header rows are subtracted so the first cell gets index 0 and the
                // column and row follow the cell order.
                int position = parent.getChildAdapterPosition(view) - adapter.getTitleCount();
                int column = position % spanCount;
                int row = position / spanCount;
                int lastRow = (size - 1) / spanCount;

                // With spacing 16 and seven columns, column 0 gets left 0 and right 14, and column
                // 1 gets left 2, so each pair of neighbours adds up to the full 16 while the outer
                // edges get 0.
                outRect.left = columnSpacing * column / spanCount;
                outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;

                // Only the first row of cells uses topPadding; later rows are separated by
                // columnSpacing.
                if (position >= spanCount) {
                    outRect.top = columnSpacing; // item top
                } else {
                    outRect.top = topPadding; // item top
                }
                // lastRow is (size - 1) / spanCount, so 15 cells in seven columns give 2; cells 14
                // and up get the extra bottom space.
                if (row == lastRow) {
                    outRect.bottom = bottomPadding + titleHeight; // item bottom
                }
            }

        } else {

            // Only the view at adapter position 0 gets top padding, while every full-span row gets
            // bottom padding.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = topPadding;
            }

            outRect.bottom = bottomPadding;
        }
    }

}
