package com.jalnelix.android.wdb.homepage.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The app bar behavior of the home tab page; it tells when a nested scroll of the bar has
 * stopped.
 */
public class AppbarBehaivor extends AppBarLayout.Behavior {

    public interface ScrollCallback {
        void onScrollStopped();
    }

    private ScrollCallback scrollCallback;

    public AppbarBehaivor() {
    }

    public AppbarBehaivor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout abl,
                                   @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        if (scrollCallback != null) {
            scrollCallback.onScrollStopped();
        }
    }

    /**
     * Drops the callbacks, so the page that set them can be let go.
     */
    public void release() {
        scrollCallback = null;
        setDragCallback(null);
    }
}
