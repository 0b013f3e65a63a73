package com.fenvolin.qualator.buyer.widget.stickyHeaderList;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list that keeps the title of the group at its top drawn over it (the sticky header,
 * bound by the adapter's group view), and tells its listener when that group changes.
 */
public class StickyHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /** Told of the group whose title is now at the top of the list. */
    public interface OnStickyScrollListener {
        void onStickyGroupChanged(int groupPosition);
    }

    private View stickyHeader;
    private boolean headerClickable = true;
    private boolean headerHidden;
    private int stickyGroup = -1;
    private int scrollState = SCROLL_STATE_IDLE;
    private OnStickyScrollListener stickyScrollListener;

    public StickyHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public StickyHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setStickyHeaderView(View header) {
        stickyHeader = header;
        requestLayout();
    }

    /** A clickable header opens or closes its group when tapped. */
    public void setHeaderClickable(boolean clickable) {
        headerClickable = clickable;
    }

    public void setHeaderHidden(boolean hidden) {
        headerHidden = hidden;
        invalidate();
    }

    public void setOnStickyScrollListener(OnStickyScrollListener listener) {
        stickyScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null || adapter.getGroupCount() == 0) {
            return;
        }
        int group = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
        if (group >= 0 && group != stickyGroup) {
            stickyGroup = group;
            if (stickyHeader != null) {
                adapter.getGroupView(group, isGroupExpanded(group), stickyHeader, this);
                layoutHeader();
            }
            if (stickyScrollListener != null) {
                stickyScrollListener.onStickyGroupChanged(group);
            }
        }
    }

    private boolean showsHeader() {
        return stickyHeader != null && !headerHidden && stickyGroup >= 0;
    }

    private void layoutHeader() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(getPaddingLeft(), 0, getPaddingLeft() + width, stickyHeader.getMeasuredHeight());
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (stickyHeader != null) {
            layoutHeader();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showsHeader()) {
            drawChild(canvas, stickyHeader, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerClickable && showsHeader() && ev.getAction() == MotionEvent.ACTION_UP
                && ev.getY() < stickyHeader.getBottom() && scrollState == SCROLL_STATE_IDLE) {
            if (isGroupExpanded(stickyGroup)) {
                collapseGroup(stickyGroup);
            } else {
                expandGroup(stickyGroup);
            }
            getExpandableListAdapter().getGroupView(stickyGroup, isGroupExpanded(stickyGroup), stickyHeader, this);
            layoutHeader();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
