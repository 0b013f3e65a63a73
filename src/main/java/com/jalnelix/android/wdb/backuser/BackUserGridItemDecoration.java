/*
 * Spaces the one-column cells of a two-column grid and paints a filled band beside each visible
 * child. getItemOffsets gives each single-span cell a horizontal gap on its inner side and a
 * double gap below it. onDraw then draws a rectangle, white by default, starting at each child's
 * right edge. The gap defaults to 4.5dp in pixels and can be replaced through setSpacing.
 */
package com.jalnelix.android.wdb.backuser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class BackUserGridItemDecoration extends BaseItemDecoration {
    private Context context;
    private int spacing;
    private Paint paint;

    public BackUserGridItemDecoration(Context context, int left) {
        super(left);
        this.context = context;
        // Kept in pixels, so each cell in the left column plus its neighbour in the right column
        // yields a 2 * spacing gutter between them.
        spacing = AppUtil.DensityUtil.dip2px(context, 4.5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setSpacing(int dp) {
        spacing = AppUtil.DensityUtil.dip2px(context, dp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Only one-span cells in span index 0 or 1 are changed, and outRect.set overwrites
        // whatever the base class set; full-span cells keep the base offsets. The left cell gets
        // spacing on its right, the right cell gets it on its left, and both get spacing * 2
        // below.
        if (params.getSpanSize() == 1 && params.getSpanIndex() == 0) {
            outRect.set(0, 0, spacing, spacing * 2);
        } else if (params.getSpanSize() == 1 && params.getSpanIndex() == 1) {
            outRect.set(spacing, 0, 0, spacing * 2);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawSpacing(c, parent);
    }

    private void drawSpacing(Canvas c, RecyclerView recyclerView) {
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            int left = child.getRight();
            // The band is 2 * spacing wide and as tall as the child, which matches the combined
            // column gutter when drawn from a left-column cell.
            int right = left + spacing * 2;
            int top = child.getTop();
            int bottom = child.getBottom();
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
