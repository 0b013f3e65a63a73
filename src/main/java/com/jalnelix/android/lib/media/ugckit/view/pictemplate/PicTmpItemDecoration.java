/*
 * Spaces the items of a horizontal list that shows several businesses' materials back to back.
 * setBusinesses records where each business's run of items ends, and getItemOffsets uses those
 * positions to give edge gaps at both ends, a separator gap after each business, and the normal
 * gap elsewhere.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.model.PicTmpBusiness;
import com.jalnelix.android.lib.media.ugckit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Item间隔
 */
public final class PicTmpItemDecoration extends RecyclerView.ItemDecoration {

    private final String logTag = "FilterItemDecoration";

    private int edgeGapRes;
    private int itemGapRes;
    private List<PicTmpBusiness> businesses = new ArrayList<>();
    private List<Integer> businessEndPositions = new ArrayList<>();

    public PicTmpItemDecoration(int edgeGapRes, int itemGapRes) {
        this.edgeGapRes = edgeGapRes;
        this.itemGapRes = itemGapRes;

    }

    public void setBusinesses(List<PicTmpBusiness> businesses) {
        this.businesses.clear();
        this.businessEndPositions.clear();
        this.businesses.addAll(businesses);
        // Starting at -1 makes the running total a zero-based last index, so runs of 3 and 2 items
        // give 2 and 4, and an empty run repeats the previous value.
        int records = -1;
        for (PicTmpBusiness business : businesses) {
            records += business.getMaterialContentList().size();
            businessEndPositions.add(records);
        }

        Log.i(logTag, " position list: " + businessEndPositions);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int itemCount = parent.getAdapter().getItemCount();
        int lastItemPosition = itemCount - 1;

        // Only position 0 gets a left inset; every other item relies on the previous item's right
        // inset.
        if (pos == 0) {
            outRect.left = view.getResources().getDimensionPixelSize(edgeGapRes);
        } else {
            outRect.left = 0;
        }

        // The last-item check comes first, so the final business ends with the edge gap rather
        // than the separator.
        if (pos == lastItemPosition) {
            outRect.right = view.getResources().getDimensionPixelSize(edgeGapRes);
        } else if (businessEndPositions.contains(pos)){
            outRect.right = view.getResources().getDimensionPixelSize(R.dimen.pic_template_business_item_gap);
        } else {
            outRect.right = view.getResources().getDimensionPixelSize(itemGapRes);
        }
    }
}
