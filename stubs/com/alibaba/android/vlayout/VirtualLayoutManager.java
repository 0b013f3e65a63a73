// Stand-in for vlayout (com.alibaba.android.vlayout): a GridLayoutManager whose rows take the span, gaps and background their LayoutHelper gives.
package com.alibaba.android.vlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.BaseLayoutHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualLayoutManager extends GridLayoutManager {
    private List<LayoutHelper> helpers = Collections.emptyList();
    private final Decoration decoration = new Decoration();

    public VirtualLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public VirtualLayoutManager(Context context, int orientation) {
        this(context, orientation, false);
    }

    public VirtualLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, 1, orientation, reverseLayout);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                LayoutHelper helper = findLayoutHelper(position);
                return helper == null ? getSpanCount() : Math.min(getSpanCount(), helper.getSpanSize(position, getSpanCount()));
            }
        });
    }

    /** The helpers in row order, each with its range set (see DelegateAdapter). */
    public void setLayoutHelpers(List<LayoutHelper> layoutHelpers) {
        helpers = layoutHelpers == null ? Collections.<LayoutHelper>emptyList() : new ArrayList<>(layoutHelpers);
        int span = 1;
        for (LayoutHelper helper : helpers) {
            span = lcm(span, Math.max(1, helper.getLanes()));
        }
        if (span != getSpanCount()) {
            setSpanCount(span);
        }
        getSpanSizeLookup().invalidateSpanIndexCache();
        requestLayout();
    }

    public List<LayoutHelper> getLayoutHelpers() {
        return Collections.unmodifiableList(helpers);
    }

    public LayoutHelper findLayoutHelper(int position) {
        for (LayoutHelper helper : helpers) {
            if (helper.isInRange(position)) {
                return helper;
            }
        }
        return null;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(decoration);
        view.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(decoration);
        super.onDetachedFromWindow(view, recycler);
    }

    private static int lcm(int a, int b) {
        int x = a;
        int y = b;
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        return a / x * b;
    }

    /** Gives each row its helper's offsets and draws each helper's layout view behind its rows. */
    private final class Decoration extends RecyclerView.ItemDecoration {
        private final Map<LayoutHelper, View> layoutViews = new HashMap<>();

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            LayoutHelper helper = position == RecyclerView.NO_POSITION ? null : findLayoutHelper(position);
            if (helper == null) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            int spanIndex = getSpanSizeLookup().getSpanIndex(position, getSpanCount());
            helper.getItemOffsets(outRect, view, position, spanIndex, getSpanCount());
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            Rect bounds = new Rect();
            for (LayoutHelper h : helpers) {
                if (!(h instanceof BaseLayoutHelper) || !((BaseLayoutHelper) h).hasLayoutView()) {
                    continue;
                }
                BaseLayoutHelper helper = (BaseLayoutHelper) h;
                Rect area = null;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(child);
                    if (position == RecyclerView.NO_POSITION || !helper.isInRange(position)) {
                        continue;
                    }
                    getDecoratedBoundsWithMargins(child, bounds);
                    if (area == null) {
                        area = new Rect(bounds);
                    } else {
                        area.union(bounds);
                    }
                }
                if (area == null) {
                    continue;
                }
                View layoutView = layoutViews.get(helper);
                if (layoutView == null) {
                    layoutView = new View(parent.getContext());
                    helper.bindLayoutView(layoutView);
                    layoutViews.put(helper, layoutView);
                }
                Drawable background = layoutView.getBackground();
                if (background != null) {
                    background.setBounds(area.left, area.top, area.right, area.bottom);
                    background.draw(c);
                }
            }
        }
    }
}
