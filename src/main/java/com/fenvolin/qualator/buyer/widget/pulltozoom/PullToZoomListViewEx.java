package com.fenvolin.qualator.buyer.widget.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;

/**
 * A loading list whose first row is a zoom view (a picture of the given size). Pulled down at its
 * top, the picture grows with the pull and springs back on release. getRootView gives the list.
 */
public class PullToZoomListViewEx extends PullToZoomBase {
    private final PullAndAutoLoadListView listView;
    private final FrameLayout headerContainer;
    private View zoomView;
    private View headerView;
    private int zoomHeight;
    private float downY = -1;
    private float downX;
    private UIPullZoomListViewDelegate delegate;

    public PullToZoomListViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new PullAndAutoLoadListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerContainer = new FrameLayout(context);
        listView.addHeaderView(headerContainer, null, false);
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams params) {
        zoomHeight = params.height;
        headerContainer.setLayoutParams(params);
    }

    public void setZoomView(View view) {
        headerContainer.removeView(zoomView);
        zoomView = view;
        headerContainer.addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The view shown over the picture. */
    public void setHeaderView(View view) {
        headerContainer.removeView(headerView);
        headerView = view;
        headerContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The header's size, and the picture's size at rest. */
    public void setHeaderViewSize(int width, int height) {
        zoomHeight = height;
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(width, height));
    }

    /** The manicure detail's name for setHeaderViewSize. */
    public void setHeaderSize(int width, int height) {
        setHeaderViewSize(width, height);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /** The manicure detail's name for setScrollListener. */
    public void setListener(AbsListView.OnScrollListener listener) {
        setScrollListener(listener);
    }

    @Override
    public View getRootView() {
        return listView;
    }

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    /** The delegate hears the list's scrolling (in place of a scroll listener) and the picture's pulls. */
    public void setDelegate(UIPullZoomListViewDelegate delegate) {
        this.delegate = delegate;
        setScrollListener(new DelegateScrollListener(delegate));
    }

    /** Hands the list's scrolling to a delegate. */
    private static final class DelegateScrollListener implements AbsListView.OnScrollListener {
        private final UIPullZoomListViewDelegate delegate;

        DelegateScrollListener(UIPullZoomListViewDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private boolean atTop() {
        AbsListView list = listView.getRefreshableView();
        return list.getFirstVisiblePosition() == 0 && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = atTop() ? event.getY() : -1;
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0 && zoomView != null) {
            return event.getY() > downY;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomView == null || downY < 0) {
            return super.onTouchEvent(event);
        }
        if (delegate != null && delegate.onTouch(event)) {
            return true;
        }
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (delegate != null && delegate.onPullScroll((int) (event.getX() - downX), (int) (event.getY() - downY))) {
                    return true;
                }
                int height = zoomHeight + (int) Math.max(0, (event.getY() - downY) / 2);
                if (delegate != null && delegate.onZoomIn(zoom(height), params.width, height)) {
                    return true;
                }
                params.height = height;
                headerContainer.setLayoutParams(params);
                if (pullListener != null) {
                    pullListener.onPullZooming(zoomHeight - params.height);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (delegate != null && delegate.onZoomOut(zoom(params.height), params.width, params.height)) {
                    return true;
                }
                params.height = zoomHeight;
                headerContainer.setLayoutParams(params);
                if (pullListener != null) {
                    pullListener.onPullZoomEnd();
                }
                return true;
            default:
                return true;
        }
    }

    /** A height of the picture over its height at rest. */
    private float zoom(int height) {
        return zoomHeight > 0 ? (float) height / zoomHeight : 1f;
    }
}
