/*
 * Draws section headers over a RecyclerView and pins the current section's header while its items
 * scroll. getItemOffsets reserves room before each item that starts a new header. onDrawOver walks
 * the visible children, asks the calculator whether each one needs a pinned or a new header, sets
 * that header's bounds and passes it to the renderer. The bounds are stored per adapter position
 * in headerRects, which findHeaderAt hit-tests for touch handling. invalidateHeaders clears those
 * bounds together with the view factory's headers.
 */
package com.alnora.android.lib.adapter.expand;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    private final HeaderViewFactory viewFactory;
    private final HeaderPositioner positioner;
    private final HeaderRenderer renderer;
    private final HeaderMeasurer measurer;
    /**
     * Header bounds keyed by adapter position. Each entry is created once, refilled on later
     * frames and removed only by invalidateHeaders.
     */
    private final SparseArray<Rect> headerRects = new SparseArray<>();
    /**
     * Scratch rect that receives header margins, reused on every offset calculation.
     */
    private final Rect tempRect = new Rect();
    private final HeaderLayoutCalculator calculator;

    private StickyRecyclerHeadersDecoration(StickyHeaderAdapter adapter,
            HeaderRenderer headerRenderer, HeaderPositioner positioner,
                                            HeaderMeasurer measurer, HeaderViewFactory viewFactory,
                                            HeaderLayoutCalculator calculator) {
        this.adapter = adapter;
        this.viewFactory = viewFactory;
        this.positioner = positioner;
        this.renderer = headerRenderer;
        this.measurer = measurer;
        this.calculator = calculator;
    }

    /**
     * Builds the default collaborators. The constructor chain gives one positioner instance to the
     * renderer, the view factory and the calculator.
     */
    public StickyRecyclerHeadersDecoration(StickyHeaderAdapter adapter) {
        this(adapter, new DefaultHeaderPositioner(), new HeaderMeasurer());
    }

    private StickyRecyclerHeadersDecoration(StickyHeaderAdapter adapter, HeaderPositioner positioner,
            HeaderMeasurer measurer) {
        this(adapter, positioner, measurer, new HeaderRenderer(positioner), new DefaultHeaderViewFactory(adapter, positioner));
    }

    private StickyRecyclerHeadersDecoration(StickyHeaderAdapter adapter, HeaderPositioner headerPositioner
            , HeaderMeasurer headerMeasurer, HeaderRenderer headerRenderer, HeaderViewFactory headerViewFactory) {
        this(adapter, headerRenderer, headerPositioner, headerMeasurer, headerViewFactory, new HeaderLayoutCalculator(adapter, headerViewFactory, headerPositioner, headerMeasurer));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call zeroes outRect, so an item without a new header gets no extra space.
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        // Views with no adapter position, such as ones being removed, get no offset.
        if (position == RecyclerView.NO_POSITION) return;

        if (calculator.hasNewHeader(position, positioner.isReverseLayout(parent))) {
            View headerView = createHeaderView(parent, position);
            int orientation = positioner.getOrientation(parent);
            applyHeaderOffset(outRect, headerView, orientation);
        }
    }

    /**
     * Sets only one side. For example, in a vertical list a 48px header with an 8px top margin and
     * a 4px bottom margin gives outRect.top = 60.
     */
    private void applyHeaderOffset(Rect outRect, View view, int orientation) {
        measurer.initMargins(tempRect, view);
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.top = view.getHeight() + tempRect.top + tempRect.bottom;
        } else {
            outRect.left = view.getWidth() + tempRect.left + tempRect.right;
        }

    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        final int childCount = parent.getChildCount();
        // There is nothing to draw without visible children or adapter items.
        if (childCount <= 0 || adapter.getItemCount() <= 0) return;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final int adapterPosition = parent.getChildAdapterPosition(child);
            if (adapterPosition == RecyclerView.NO_POSITION) {
                continue;
            }

            // A child gets a header drawn if the calculator reports a pinned header for it or if
            // its position starts a new section.
            boolean headerIsBound = calculator.hasStickyHeader(child, positioner.getOrientation(parent), adapterPosition);

            if (headerIsBound || calculator.hasNewHeader(adapterPosition, positioner.isReverseLayout(parent))) {
                View headerView = viewFactory.getHeader(parent, adapterPosition);
                // The Rect for this position is allocated the first time and then filled in place
                // on later frames.
                Rect headerOffset = headerRects.get(adapterPosition);
                if (headerOffset == null) {
                    headerOffset = new Rect();
                    headerRects.put(adapterPosition, headerOffset);
                }
                calculator.initHeaderBounds(headerOffset, parent, headerView, child, headerIsBound);
                renderer.drawHeader(parent, canvas, headerView, headerOffset);
            }
        }
    }

    /**
     * SparseArray walks its keys in ascending order, so when rectangles overlap the lowest adapter
     * position wins. -1 means no recorded header contains the point.
     */
    public int findHeaderAt(int x, int y) {
        for (int i = 0; i < headerRects.size(); i++) {
            int key = headerRects.keyAt(i);
            Rect rect = headerRects.get(key);
            if (rect.contains(x, y)) {
                return key;
            }
        }

        return -1;
    }

    public View createHeaderView(RecyclerView parent, int position) {
        return viewFactory.getHeader(parent, position);
    }

    public void invalidateHeaders() {
        viewFactory.invalidate();
        headerRects.clear();
    }
}
