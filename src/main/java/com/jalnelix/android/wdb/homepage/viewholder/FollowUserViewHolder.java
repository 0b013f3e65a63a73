package com.jalnelix.android.wdb.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FollowUserModel;
import com.jalnelix.android.wdb.homepage.view.RecShopItemViewV2;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * A followed user row of the follow list. In grid mode (view mode 1) the rows share the width by
 * the column count.
 */
public class FollowUserViewHolder extends BaseViewHolder {
    private final RecShopItemViewV2 itemViewV2;
    private final RecShopItemViewV2.OnFavoriteChangeListener listener;

    public FollowUserViewHolder(View itemView, RecShopItemViewV2.OnFavoriteChangeListener listener, int viewMode, int columnCount) {
        super(itemView);
        this.listener = listener;
        itemViewV2 = itemView.findViewById(R.id.follower_item_view);
        if (viewMode == 1 && columnCount > 1) {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp != null) {
                lp.width = itemView.getResources().getDisplayMetrics().widthPixels / columnCount;
                itemView.setLayoutParams(lp);
            }
        }
    }

    public void bind(int position, View itemView, ViewGroup parent, FollowUserModel data) {
        if (data == null || data.feed == null) {
            return;
        }
        itemViewV2.setData(data.feed, position, listener);
    }
}
