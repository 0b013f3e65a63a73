/*
 * Sets horizontal spacing for a row of filter items that are grouped by business.
 * setFilterBusinesses turns the group sizes into the adapter positions where each group ends.
 * getItemOffsets reads those positions on every layout pass and gives a group's last item a wider
 * right gap than ordinary items. The first and last items in the adapter get the edge margin
 * instead.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.model.FilterBusiness;
import com.jalnelix.android.lib.media.ugckit.R;

import java.util.ArrayList;
import java.util.List;

public final class FilterItemDecoration extends RecyclerView.ItemDecoration {
    private final String TAG = "FilterItemDecoration";

    /**
     * Dimension resource ids, not pixels; they are resolved with getDimensionPixelSize at layout
     * time.
     */
    private int edgeMarginRes;
    private int itemMarginRes;

    private List<FilterBusiness> filterBusinesses;
    /**
     * Adapter position of the last item in each group, in group order.
     */
    private List<Integer> positions = new ArrayList<>();

    public FilterItemDecoration(int edgeMarginRes, int itemMarginRes) {
        this.edgeMarginRes = edgeMarginRes;
        this.itemMarginRes = itemMarginRes;
    }

    /**
     * Must be called again whenever the groups change, because offsets use the cached positions.
     * Example: group sizes 3, 2 and 4 give positions 2, 4 and 8. These match adapter positions
     * only when the adapter lists each group's contents in this order with nothing in between.
     */
    public void setFilterBusinesses(List<FilterBusiness> filterBusinesses) {
        this.filterBusinesses = filterBusinesses;
        // Starts at -1 so that adding the first group's size yields that group's last zero-based
        // index.
        int position = -1;
        positions.clear();
        for (FilterBusiness business : filterBusinesses) {
            position += business.getMaterialContentList().size();
            positions.add(position);
        }
        Log.i(TAG, " position list: " + positions);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int currentPosition = layoutParams.getViewLayoutPosition();

        int itemCount = parent.getAdapter().getItemCount();
        int maxPosition = itemCount - 1;

        // 第一个、最后一个
        if (currentPosition == 0) {
            outRect.left = view.getResources().getDimensionPixelSize(edgeMarginRes);
        } else {
            outRect.left = 0;
        }

        // The last-item check runs before the group-boundary check, so the final group's end (8 in
        // the example) gets the edge margin rather than the wider gap.
        if (currentPosition == maxPosition) {
            outRect.right = view.getResources().getDimensionPixelSize(edgeMarginRes);
        } else {
            if (positions.contains(currentPosition)) {
                // 不同业务滤镜，分界处间隔比一般item大
                outRect.right = view.getResources().getDimensionPixelSize(R.dimen.ugckit_pic_template_first_item_gap);
            } else {
                outRect.right = view.getResources().getDimensionPixelSize(itemMarginRes);
            }
        }
    }
}
