package com.jalnelix.android.wdb.homepage.widget;

import android.view.View;

/**
 * A click listener written as onViewClick that lets one click through and drops those following
 * it within half a second.
 */
public abstract class OnViewClickListener extends DebouncedClickListener {

    @Override
    public void onDebouncedClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
