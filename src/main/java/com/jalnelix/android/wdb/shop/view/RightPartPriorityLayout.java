/*
 * A horizontal, centered row that keeps a budget of free width in pixels. Views reserved with
 * addPending always get space and are appended later by flushPending. Views offered through
 * addChildIfFits are added only if the budget stays positive after paying for them. The expected
 * order is setAreaLeft, then addPending, then addChildIfFits in priority order, then flushPending.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RightPartPriorityLayout extends LinearLayout {
    List<PendingChild> children = new ArrayList<>();
    /**
     * With non-negative widths, once this drops to 0 or below, no later addChildIfFits call adds a
     * view until setAreaLeft resets it.
     */
    int remainingWidth = 0;

    public RightPartPriorityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public RightPartPriorityLayout(Context context) {
        this(context, null);
    }

    public void setAreaLeft(int areaLeft) {
        remainingWidth = areaLeft;
    }

    public void addPending(View view, int leftMargin) {
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int width = view.getMeasuredWidth();
        // This is charged unconditionally, since a pending view is always added at flush.
        remainingWidth = remainingWidth - leftMargin - width;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftMargin;
        PendingChild child = new PendingChild(view, params);
        children.add(child);
    }

    public void addChildIfFits(View view, LayoutParams params, int expectedWidth) {
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int width = view.getMeasuredWidth();
        if (expectedWidth == 0) {
            expectedWidth = width;

        }
        // The budget is charged even when the view is rejected. For example, with a budget of 300,
        // a pending 80 px view with margin 10 leaves 210. A 150 px child with margin 10 then
        // leaves 50 and is added. A 60 px child with margin 10 leaves -20 and is dropped.
        remainingWidth = remainingWidth - params.leftMargin - expectedWidth;
        if (remainingWidth > 0) {
            // The first added child loses its left margin, so the row does not start with a gap;
            // pending views keep theirs.
            if (getChildCount() == 0) {
                params.leftMargin = 0;
            }
            addView(view, params);
        }
    }

    public void flushPending() {
        if (children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                PendingChild child = children.get(i);
                addView(child.view, child.params);
            }
        }
        children.clear();
    }

    class PendingChild {
        LayoutParams params;
        View view;

        public PendingChild(View view, LayoutParams params) {
            this.params = params;
            this.view = view;
        }
    }
}
