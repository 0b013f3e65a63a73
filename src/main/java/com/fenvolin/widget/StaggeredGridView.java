package com.fenvolin.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrolling frame of a {@link StaggeredGridAdapterView}. Pulled down at its top by more than
 * a sixth of its height, with refresh enabled, it asks its callback to refresh; each scroll is
 * told to its listeners.
 */
public class StaggeredGridView extends ScrollView {

    public interface Callback {
        void onRefresh(StaggeredGridView view);
    }

    public interface Listener {
        void onScrollChanged(StaggeredGridView view);
    }

    private final StaggeredGridAdapterView adapterView;

    private final List<Listener> listeners = new ArrayList<Listener>();

    private Callback callback;

    private boolean refreshEnabled;

    private float pullStartY = -1;

    public StaggeredGridView(Context context) {
        super(context);
        setFillViewport(true);
        adapterView = new StaggeredGridAdapterView(context);
        addView(adapterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public StaggeredGridAdapterView getAdapterView() {
        return adapterView;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pullStartY = getScrollY() == 0 ? ev.getY() : -1;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (pullStartY >= 0 && getScrollY() == 0 && ev.getY() - pullStartY > getHeight() / 6f
                        && refreshEnabled && callback != null) {
                    callback.onRefresh(this);
                }
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onScrollChanged(this);
        }
    }
}
