package com.fenvolin.qualator.buyer.widget.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * A list whose first row is a fixed header: a zoom view (a picture) with a header view laid over
 * it. Pulled down at its top, the zoom view grows with the pull and springs back on release.
 * getRootView gives the list itself.
 */
public class PullToZoomFixedListView extends FrameLayout {
    private final ListView listView;
    private final RelativeLayout headerContainer;
    private View zoomView;
    private int zoomHeight;
    private float downY = -1;

    public PullToZoomFixedListView(Context context) {
        this(context, null);
    }

    public PullToZoomFixedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerContainer = new RelativeLayout(context);
        listView.addHeaderView(headerContainer, null, false);
    }

    /** The header keeps the width given; its height is that of its zoom and header views. */
    public void setHeaderLayoutParams(AbsListView.LayoutParams params) {
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(params.width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderView(View headerView, RelativeLayout.LayoutParams params) {
        headerContainer.addView(headerView, params);
    }

    public void setZoomView(View view, RelativeLayout.LayoutParams params) {
        zoomView = view;
        zoomHeight = params.height;
        headerContainer.addView(view, 0, params);
    }

    @Override
    public View getRootView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    private boolean atTop() {
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = atTop() ? event.getY() : -1;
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
        ViewGroup.LayoutParams params = zoomView.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                params.height = zoomHeight + (int) Math.max(0, (event.getY() - downY) / 2);
                zoomView.setLayoutParams(params);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                params.height = zoomHeight;
                zoomView.setLayoutParams(params);
                downY = -1;
                return true;
            default:
                return true;
        }
    }
}
