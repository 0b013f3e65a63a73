/*
 * Draws one-pixel horizontal dividers under chosen rows of a RecyclerView whose adapter implements
 * DividerAdapter. getItemOffsets reserves one pixel below header and footer positions, and
 * onDrawOver paints the line into that pixel. Header lines start at a left inset that depends on
 * the adapter's span mode, and footer lines run the full width. The first and last positions are
 * never offset or drawn. With any other adapter the decoration adds nothing beyond its base class.
 */
package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class FootprintDividerDecoration extends BaseItemDecoration {

    // 插入距离
    private static final int LEFT_INSET_DP = 69;
    private static final int DEFAULT_INSET_DP = 37;
    private static final int VERTICAL = 1;
    /**
     * Colour #ececec, set in the constructor; drawDivider fills one-pixel rectangles with it.
     */
    private Paint dividerPaint = new Paint();
    private Context context;

    public FootprintDividerDecoration(Context context) {
        super(VERTICAL, 0);
        dividerPaint.setColor(Color.parseColor("#ececec"));
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Does nothing unless the adapter implements DividerAdapter and at least one child is
        // attached.
        if (!(parent.getAdapter() instanceof DividerAdapter) || parent.getChildCount() <= 0) {
            return;
        }

        DividerAdapter adapter = (DividerAdapter) parent.getAdapter();
        int pos = parent.getChildLayoutPosition(view);
        int totalCount = state.getItemCount();

        // pos is compared with the total item count, not the number of attached children.
        if (pos == 0 || pos + 1 == totalCount) {
            return;
        }

        // Header and footer rows both reserve exactly 1px below them, matching the height
        // drawDivider paints.
        if (adapter.isHeaderPosition(pos)) {
            // 自定义偏移
            outRect.bottom = 1;
        } else if (adapter.isFooterPosition(pos)) {
            outRect.bottom = 1;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (!(parent.getAdapter() instanceof DividerAdapter) || parent.getChildCount() <= 0) {
            return;
        }
        DividerAdapter adapter = (DividerAdapter) parent.getAdapter();
        // The loop covers only attached children, so rows outside the visible area get no line
        // drawn.
        int totalCount = parent.getChildCount();

        for (int i = 0; i < totalCount; i++) {
            View itemView = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(itemView);

            if (pos == 0 || pos + 1 == state.getItemCount()) {
                continue;
            }

            if (adapter.isHeaderPosition(pos)) {
                // Span mode 0 insets header lines by 69dp; any other mode uses 106dp. At density 3
                // that is about 207px versus 318px from the item's left edge.
                int dp = adapter.getSpanMode() == 0 ? LEFT_INSET_DP : 106;
                drawDivider(c, itemView, AppUtil.DensityUtil.dip2px(context, dp));
            } else if (adapter.isFooterPosition(pos)) {
                drawDivider(c, itemView, 0);
            }
        }
    }

    /**
     * The line takes the single pixel row just below the item, inside the 1px bottom offset;
     * insetSpace moves only its left end.
     */
    private void drawDivider(Canvas c, View itemView, int insetSpace) {
        int left = itemView.getLeft() + insetSpace;
        int right = itemView.getRight();
        int top = itemView.getBottom();
        int bottom = top + 1;
        c.drawRect(left, top, right, bottom, dividerPaint);
    }

    /**
     * The adapter must implement this for any divider to appear; the positions passed in are
     * adapter positions.
     */
    public interface DividerAdapter {
        boolean isHeaderPosition(int pos);

        int getSpanMode();

        boolean isFooterPosition(int pos);
    }
}
