package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.search.view.InterruptRecyclerView;

/**
 * A dynamic's pictures, one page at a time, swiped sideways; its height is its width times the
 * scale the page sets, and it tells which page is shown.
 */
public class FollowSnapRecyclerView extends InterruptRecyclerView {

    public interface OnPageChangeListener {
        void onPageChanged(int position);
    }

    private final LinearLayoutManager layoutManager;
    private float scale = 1f;
    private int currentPosition;
    private OnPageChangeListener pageChangeListener;

    public FollowSnapRecyclerView(Context context) {
        this(context, null);
    }

    public FollowSnapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != SCROLL_STATE_IDLE) {
                    return;
                }
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (position != NO_POSITION && position != currentPosition) {
                    currentPosition = position;
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageChanged(position);
                    }
                }
            }
        });
    }

    /** Height over width. */
    public void setScale(float scale) {
        if (scale > 0 && scale != this.scale) {
            this.scale = scale;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        if (width > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec((int) (width * scale), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setCurrentItem(int position) {
        currentPosition = position;
        scrollToPosition(position);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }
}
