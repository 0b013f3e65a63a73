/*
 * A HorizontalScrollView that passes each scroll offset change to registered listeners after the
 * base class has handled it. OnScrollChangedListener is an adapter whose default onScrolled calls
 * onScrollChanged, so either interface can be registered.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

    /**
     * Listeners are called in registration order; adding one twice makes it run twice per scroll,
     * and remove drops only the first matching entry.
     */
    private List<ScrollListener> scrollListeners = new ArrayList<>();

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void addScrollListener(ScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeScrollListener(ScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A listener must not add or remove listeners from inside its callback, because changing
        // the ArrayList while this loop iterates it throws ConcurrentModificationException.
        for (ScrollListener listener : scrollListeners) {
            listener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public interface ScrollListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets, oldl and oldt the previous
         * ones.
         */
        void onScrolled(View scrollView, int l, int t, int oldl, int oldt);
    }

    /**
     * A scroll listener under the name the tab indicators use.
     */
    public interface OnScrollChangedListener extends ScrollListener {
        void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt);

        @Override
        default void onScrolled(View scrollView, int l, int t, int oldl, int oldt) {
            onScrollChanged(scrollView, l, t, oldl, oldt);
        }
    }
}
