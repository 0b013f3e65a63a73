/*
 * Reports a view's attach and detach to a listener only when the attached state as a whole
 * changes, not on every raw window callback. The observer registers itself on the view for attach
 * state changes, and while the view is attached also on the view tree's pre-draw pass, re-checking
 * the state each frame. The shared flag observingOnAttachedToWindow records the last state
 * delivered, so the listener sees each transition once. The helper keeps no reference itself; the
 * view's listener list keeps the observer alive for the view's lifetime.
 */
package com.qualator.lib.imagehunter.frescohunter;

import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

public class AttachStateHelper {

    public static void observe(View view, View.OnAttachStateChangeListener listener) {
        AttachStateObserver.wrap(view, listener);
    }

    private static class AttachStateObserver implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {

        private boolean attached;
        private boolean observingOnAttachedToWindow;
        private View view;
        private View.OnAttachStateChangeListener listener;

        private static void wrap(View view, View.OnAttachStateChangeListener listener) {
            new AttachStateObserver(view, listener);
        }

        AttachStateObserver(View view, View.OnAttachStateChangeListener listener) {
            this.view = view;
            this.listener = listener;
            // The pre-draw hook is added only when already attached; otherwise
            // onViewAttachedToWindow adds it later.
            attached = isViewAttached(view);
            observingOnAttachedToWindow = false;
            if (attached) {
                this.view.getViewTreeObserver().addOnPreDrawListener(this);
            }
            this.view.addOnAttachStateChangeListener(this);
            // The last delivered state starts as false, so the listener gets an immediate attach
            // callback if the view is already attached, and nothing if it is not.
            notifyState();
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            if (this.attached) {
                return;
            }
            this.attached = true;
            this.view.getViewTreeObserver().addOnPreDrawListener(this);
            notifyState();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (!this.attached) {
                return;
            }
            this.attached = false;
            this.view.getViewTreeObserver().removeOnPreDrawListener(this);
            notifyState();
        }

        @Override
        public boolean onPreDraw() {
            // Re-checking on each draw catches changes in the ancestor chain that do not reach
            // this view's own attach callbacks; returning true lets drawing proceed.
            notifyState();
            return true;
        }

        private void notifyState() {
            boolean currentState = isAttached();
            // Callbacks fire only on a change from the last delivered state, so repeated pre-draw
            // passes deliver nothing new.
            if (this.observingOnAttachedToWindow != currentState) {
                this.observingOnAttachedToWindow = currentState;
                if (currentState) {
                    this.listener.onViewAttachedToWindow(view);
                } else {
                    this.listener.onViewDetachedFromWindow(view);
                }
            }
        }

        /**
         * True when all view's ancestors are attached.
         */
        private boolean isAttached() {
            if (!this.attached) {
                return false;
            }
            View parent = this.view;
            // Walks up while the parent is a View and compares the topmost one with getRootView();
            // the flag check above returns false first when the view itself is detached.
            while (true) {
                ViewParent nextParent = parent.getParent();
                if (!(nextParent instanceof View)) {
                    // we've reached the decor view; this is only attached if the view root is also
                    // attached
                    return parent == this.view.getRootView();
                }
                parent = (View) nextParent;
            }
        }

        private boolean isViewAttached(View view) {
            int currentVersion = Build.VERSION.SDK_INT;
            // isAttachedToWindow exists from API 19; older versions treat a non-null window token
            // as attached.
            if (currentVersion >= 19) {
                return view.isAttachedToWindow();
            } else {
                return view.getWindowToken() != null;
            }
        }
    }
}
