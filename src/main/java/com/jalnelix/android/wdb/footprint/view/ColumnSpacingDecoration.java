/*
 * An item decoration for a two-column grid that pushes the single-span columns apart and paints
 * the gap between them. getItemOffsets adds spacingPx to the right of items in span 0 and to the
 * left of items in span 1, so the gap totals twice spacingPx. onDraw then fills a rectangle that
 * wide just right of each attached child in the paint colour, white unless setDividerColor changes
 * it. Items with a span size other than 1 get no extra offset.
 */
package com.jalnelix.android.wdb.footprint.view;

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

/**
 * 设置列间距，可以设置列间距距离、颜色
 */
public class ColumnSpacingDecoration extends BaseItemDecoration {

    private Paint paint;
    private Context context;
    private int spacingPx;

    /**
     * 构造方法，默认列间距4.5dp
     */
    public ColumnSpacingDecoration(Context context,int orientation) {
        super(orientation);
        this.context = context;
        // Default width is 4.5dp on each side of the gap; setSpacingDp can later replace it, but
        // only with whole dp values.
        spacingPx = AppUtil.DensityUtil.dip2px(context, 4.5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

    }

    public void setDividerColor(int color){
        paint.setColor(color);
    }

    /**
     * Only updates the stored width; current offsets stay until RecyclerView asks for item offsets
     * again.
     */
    public void setSpacingDp(int spacingDpValue) {
        spacingPx = AppUtil.DensityUtil.dip2px(context, spacingDpValue);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast requires the RecyclerView to use a GridLayoutManager; any other params type
        // throws ClassCastException.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Example with spacingPx 14: a left-column item gets right=14 and a right-column item gets
        // left=14, leaving 28px between them.
        if(params.getSpanSize() == 1 && params.getSpanIndex() == 0) {
            outRect.set(0, 0, spacingPx, 0);
        } else if(params.getSpanSize() == 1 && params.getSpanIndex() == 1)  {
            outRect.set(spacingPx, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawSpacing(c, parent);
    }

    private void drawSpacing(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The fill begins at the child's right edge and is 2 × spacingPx wide, covering the
            // child's full height; it is drawn for every attached child, whatever its column.
            final int left = child.getRight();
            final int right = child.getRight() + 2 * spacingPx;
            final int top = child.getTop();
            final int bottom = child.getBottom();
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
