package com.jalnelix.android.lib.media.ugckit.view.music;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

/**
 * Sets grid item offsets: the same inherited spacing on the left and right of each item, plus a
 * fixed bottom gap.
 */
public class GridDecoration extends BaseItemDecoration {

    private int bottomSpacing;

    public GridDecoration(int hSpacing) {
        super(hSpacing);
    }

    public GridDecoration(int hSpacing, int vSpacing) {
        super(hSpacing, vSpacing);
    }

    public GridDecoration(int hSpacing, int vSpacing, int bottomSpacing) {
        super(hSpacing, vSpacing);
        // bottomSpacing remains 0 when either of the first two constructors is used.
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        // The top offset is not set here, so vSpacing passed to the base class has no effect in
        // this override.
        outRect.bottom = bottomSpacing;
    }
}
