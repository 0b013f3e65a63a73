package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;

import java.util.List;

/**
 * The recommended shop groups under someone's group: one card (OtherShopRecItem) a group, in a row
 * that scrolls sideways.
 */
public class OtherShopRecView extends HorizontalScrollView {

    private final LinearLayout row;

    public OtherShopRecView(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    /**
     * Shows the groups recommended beside the group classifyId; the list's row at position holds them.
     */
    public void bindGroups(List<CollectShopsBean.BaseSyveVanBean> groups, String spoor, String classifyId, int position) {
        row.removeAllViews();
        if (groups == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            OtherShopRecItem item = new OtherShopRecItem(getContext());
            row.addView(item, new LinearLayout.LayoutParams(item.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.bindShop(groups.get(i), i, spoor);
        }
    }
}
