/*
 * Adds a bottom gap after each item of a vertical list, using the spacing inherited from
 * BaseItemDecoration. There is no gap after the last item or after positions listed in the
 * inherited nonDecorationList. setSpacing changes the gap for later layout passes, and the paint
 * holds a colour that starts fully transparent.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class LinearItemDecoration extends BaseItemDecoration {

    protected int lineHeight, lineWidth;
    protected Paint paint;

    public LinearItemDecoration(Context context) {
        super(0, 6);
        paint = new Paint();
        paint.setColor(Color.parseColor("#00000000"));
    }

    public void setPaintColor(int paintColor) {
        if (paint == null) {
            return;
        }
        paint.setColor(paintColor);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        int lastPos = parent.getAdapter().getItemCount();
        // Example: with 5 items and an empty skip list, positions 0 to 3 get the spacing below
        // them and position 4 gets 0. A listed position gets 0 wherever it sits.
        if (nonDecorationList != null && nonDecorationList.contains(pos)) {
            outRect.bottom = 0;
        } else if (lastPos - 1 == pos) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = spacing;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two decorations are equal only if the base comparison passes and their paints are also
        // equal.
        return super.equals(obj)
                && ((LinearItemDecoration) obj).paint.equals(paint);
    }
}
