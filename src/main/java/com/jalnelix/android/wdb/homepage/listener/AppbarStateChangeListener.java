package com.jalnelix.android.wdb.homepage.listener;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns the app bar's offsets into states: EXPANDED at offset 0, COLLAPSED when fully scrolled
 * away, IDLE in between. onStateChanged is told only when the state changes; every offset goes to
 * onVerticalOffsetChanged.
 */
public abstract class AppbarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
        onVerticalOffsetChanged(appBarLayout, verticalOffset);
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public void onVerticalOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }
}
