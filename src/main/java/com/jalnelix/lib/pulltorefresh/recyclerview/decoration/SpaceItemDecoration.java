package com.jalnelix.lib.pulltorefresh.recyclerview.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even spacing around list and grid items: half the space on every side of an item, so
 * neighbours end up one space apart (and the outer edge half a space).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(Context context) {
        this(context, 0);
    }

    public SpaceItemDecoration(Context context, int spacePx) {
        this.space = spacePx;
    }

    /** The space between items, in px. */
    public void setSpace(int spacePx) {
        this.space = Math.max(0, spacePx);
    }

    public int getSpace() {
        return space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager || lm instanceof StaggeredGridLayoutManager) {
            outRect.set(half, half, half, half);
        } else if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.set(half, 0, half, 0);
        } else {
            outRect.set(0, half, 0, half);
        }
    }
}
