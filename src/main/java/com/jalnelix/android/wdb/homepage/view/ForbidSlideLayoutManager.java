/*
 * Lays out like LinearLayoutManager but reports no horizontal scrolling, so drags do not scroll
 * the list sideways.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ForbidSlideLayoutManager  extends LinearLayoutManager {

    public ForbidSlideLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
