package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Side spacing of a horizontal list: the first item is inset by start, the last by end, the way
 * margins would inset the list itself.
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {
    private final int start;
    private final int end;

    public ItemDecoration(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = start;
        }
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter != null && position == adapter.getItemCount() - 1) {
            outRect.right = end;
        }
    }
}
