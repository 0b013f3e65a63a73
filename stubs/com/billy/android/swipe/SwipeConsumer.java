// Stand-in for the SmartSwipe library (com.billy.android.swipe): a drawer view over the content that opens and closes, by the app's names.
package com.billy.android.swipe;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SwipeConsumer {

    /** The direction the stand-in reports: the drawer comes in from the left. */
    public static final int DIRECTION_LEFT = 1;

    private final List<SwipeListener> listeners = new ArrayList<>();
    private SmartSwipeWrapper wrapper;
    private View drawerView;
    private boolean enabled;
    private boolean opened;
    private int scrimColor;

    /** Sets the drawer view. */
    public SwipeConsumer c(View view) {
        drawerView = view;
        return this;
    }

    /** Enables swiping. */
    public SwipeConsumer Q() {
        enabled = true;
        return this;
    }

    /** Disables swiping; an open drawer stays open. */
    public SwipeConsumer X() {
        enabled = false;
        return this;
    }

    /** Sets the scrim colour over the content while the drawer shows. */
    public SwipeConsumer d(int color) {
        scrimColor = color;
        return this;
    }

    /** This consumer as its own type. */
    public <T extends SwipeConsumer> T a(Class<T> type) {
        return type.cast(this);
    }

    /** Adds a listener. */
    public SwipeConsumer b(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Opens the drawer. */
    public void K() {
        if (opened || wrapper == null) {
            return;
        }
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.b(wrapper, this, DIRECTION_LEFT);
        }
        opened = true;
        if (drawerView != null) {
            drawerView.setVisibility(View.VISIBLE);
        }
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.a(wrapper, this, DIRECTION_LEFT);
        }
    }

    /** Closes the drawer. */
    public void N() {
        if (!opened || wrapper == null) {
            return;
        }
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.b(wrapper, this, DIRECTION_LEFT);
        }
        opened = false;
        if (drawerView != null) {
            drawerView.setVisibility(View.GONE);
        }
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.c(wrapper, this, DIRECTION_LEFT);
        }
    }

    /** Whether the drawer is open. */
    public boolean aH() {
        return opened;
    }

    /** Whether the drawer is closed. */
    public boolean aI() {
        return !opened;
    }

    void attach(SmartSwipeWrapper wrapper) {
        this.wrapper = wrapper;
        ViewGroup content = wrapper.getContent();
        if (drawerView != null && content != null && drawerView.getParent() == null) {
            drawerView.setVisibility(opened ? View.VISIBLE : View.GONE);
            content.addView(drawerView);
        }
    }

    void detach() {
        if (drawerView != null && drawerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) drawerView.getParent()).removeView(drawerView);
        }
        opened = false;
        wrapper = null;
    }
}
