package com.fenvolin.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of an adapter in two columns of unequal heights: each item goes under the shorter
 * column. It lays out all items; the {@link StaggeredGridView} around it scrolls them. A tap on an
 * item reaches the item click listener, a long press the item long click listener.
 */
public class StaggeredGridAdapterView extends AdapterView<ListAdapter> {

    private static final int COLUMNS = 2;

    private ListAdapter adapter;

    private final List<Integer> types = new ArrayList<Integer>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StaggeredGridAdapterView(Context context) {
        super(context);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    private void populate() {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        List<Integer> oldTypes = new ArrayList<Integer>(types);
        types.clear();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            final int position = i;
            int type = adapter.getItemViewType(i);
            boolean reuse = i < old.size() && i < oldTypes.size() && type >= 0 && type == oldTypes.get(i);
            final View child = adapter.getView(i, reuse ? old.get(i) : null, this);
            types.add(type);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.isEnabled(position)) {
                        performItemClick(v, position, adapter.getItemId(position));
                    }
                }
            });
            child.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    OnItemLongClickListener listener = getOnItemLongClickListener();
                    return listener != null && adapter.isEnabled(position)
                            && listener.onItemLongClick(StaggeredGridAdapterView.this, v, position, adapter.getItemId(position));
                }
            });
            addViewInLayout(child, i, generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int[] heights = new int[COLUMNS];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heights[shortest(heights)] += child.getMeasuredHeight();
        }
        setMeasuredDimension(width, Math.max(heights[0], heights[1]) + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnWidth = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int[] heights = new int[COLUMNS];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = shortest(heights);
            int left = getPaddingLeft() + column * columnWidth;
            int top = getPaddingTop() + heights[column];
            child.layout(left, top, left + columnWidth, top + child.getMeasuredHeight());
            heights[column] += child.getMeasuredHeight();
        }
    }

    private static int shortest(int[] heights) {
        return heights[1] < heights[0] ? 1 : 0;
    }

    /** The positions of the items that show at least in part on the screen, in adapter order. */
    public List<Integer> getVisiblePositions() {
        List<Integer> positions = new ArrayList<Integer>();
        Rect visible = new Rect();
        if (getLocalVisibleRect(visible)) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getBottom() > visible.top && child.getTop() < visible.bottom) {
                    positions.add(i);
                }
            }
        }
        return positions;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
