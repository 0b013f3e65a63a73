package com.jalnelix.autotrack.view;

import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Lays the assistive button out once, on the first frame at which its view has a size, then
 * unregisters itself (layoutButton must run only once per view). Holds the view weakly.
 */
class AssistivePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private final WeakReference<AssistiveTouch> viewRef;

    AssistivePreDrawListener(AssistiveTouch view) {
        this.viewRef = new WeakReference<AssistiveTouch>(view);
    }

    @Override
    public boolean onPreDraw() {
        AssistiveTouch view = viewRef.get();
        if (view == null) {
            return true;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            // Not measured yet; try again on the next frame.
            return true;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        view.layoutButton(width, height);
        return true;
    }
}
