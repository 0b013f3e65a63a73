/*
 * Adapter for a list of user cards built from CommonFeedModel items. Every view type, taken from
 * each item's getType, gets a SingleUserCardHolder built with this adapter as its collect listener
 * and with the source string. Binding passes the item's model to that holder. getItem and
 * getItemAt return null for out-of-range positions, and onShopCollected records a collect toggle
 * on the model at the reported position.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.SingleUserCardHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.jalnelix.android.wdb.search.view.RecShopItemView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class AllUserAdapter extends BaseQuickAdapter<CommonFeedModel> implements RecShopItemView.SyveVanListener {

    private String source;

    /**
     * 构建
     */
    public AllUserAdapter(Context context, String source) {
        this.mContext = context;
        this.source = source;
    }

    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public CommonFeedModel getItemAt(int position) {
        if (mData != null && position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    protected void convert(BaseViewHolder holder, CommonFeedModel data, int position) {
        bindUserHolder(holder, data, position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getType();
    }

    @Override
    public long getItemId(int position) {
        // Item IDs are the positions themselves, so an item's ID changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new SingleUserCardHolder(getItemView(R.layout.wdb_search_single_user_card, parent), this, source);
    }

    protected void bindUserHolder(BaseViewHolder holder, CommonFeedModel model, int position) {
        // Holders of any other class are left unbound.
        if (holder instanceof SingleUserCardHolder) {
            SingleUserCardHolder userHolder = (SingleUserCardHolder) holder;
            userHolder.bindData(model);
        }
    }

    @Override
    public void onShopCollected(int position, boolean collected) {
        // -1 means no position. Other out-of-range positions throw inside the try and are ignored.
        // Only the model's isCollected flag changes and nothing is notified, so the card is not
        // redrawn here.
        if (position == -1) {
            return;
        }
        try {
            mData.get(position).isCollected = collected;
        } catch (Exception ex) {
        }
    }

    @Override
    public CommonFeedModel getItem(int i) {
        return getItemAt(i);
    }
}
