/*
 * Gives every grid item a right-hand gap except the item in the last column, so the spacing
 * appears only between columns and never after the final one.
 */
package com.jalnelix.android.wdb.search.adapter.holder.history;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HistoryGridItemDecoration extends RecyclerView.ItemDecoration {
    private int columnCount;
    private int spacing;

    public HistoryGridItemDecoration(int columnCount, int spacing){
        this.columnCount = columnCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position is taken from the adapter and reduced modulo columnCount, so with columnCount 2
        // position 0 gets the right gap and position 1 gets none; columnCount must match the
        // layout manager's span count for this to line up.
        int pos = parent.getChildAdapterPosition(view);
        int columnIndex = pos % columnCount;
        if (columnIndex == columnCount -1){
            outRect.set(0, 0, 0 ,0);
        }else {
            outRect.set(0, 0 , spacing, 0);
        }
    }
}
