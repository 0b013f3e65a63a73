/*
 * Extends HorizontalScrollView to pass each scroll change to any number of registered
 * ScrollChangeListener objects, along with itself and the new and old scroll positions.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以监听滚动进度
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollChangeListener{
        void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt);
    }

    private List<ScrollChangeListener> scrollListeners = new ArrayList<>();

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void addScrollListener(ScrollChangeListener changeListener){
        // Duplicates are not checked, so a listener added twice is called twice per change.
        scrollListeners.add(changeListener);
    }

    public void removeScrollListener(ScrollChangeListener changeListener){
        // Removes one registration of the listener.
        scrollListeners.remove(changeListener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Listeners run in registration order after the base class has handled the change. Because
        // the list is iterated directly, a callback must not add or remove listeners.
        for (ScrollChangeListener scrollListener : scrollListeners) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
