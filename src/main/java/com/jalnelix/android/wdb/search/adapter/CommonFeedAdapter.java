/*
 * Shows a feed of CommonFeedModel entries in a RecyclerView, with one RecShopHolder per row built
 * from the single-user card layout whatever the model's type. The adapter is also that holder's
 * listener, so a collect toggle on a card is written back into the matching model. convert casts
 * each item and calls the holder's bindData, and getItem and getFeed return null for positions
 * outside the list.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.jalnelix.android.wdb.search.view.RecShopItemView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.circle.RecShopHolder;

public class CommonFeedAdapter extends BaseQuickAdapter implements RecShopItemView.SyveVanListener {

    private String sourcePage;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindFeedHolder(helper, (CommonFeedModel) item, position);
    }

    @Override
    public Object getItem(int position) {
        return getFeed(position);
    }

    public CommonFeedAdapter(Context context, String sourcePage) {
        this.mContext = context;
        this.sourcePage = sourcePage;
    }

    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }


    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public CommonFeedModel getFeed(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        } else {
            return (CommonFeedModel) mData.get(position);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        return ((CommonFeedModel) mData.get(position)).getType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every view type falls to the default branch, so getType only separates the recycling
        // pools; all rows use the same holder and layout.
        switch (viewType) {
            default:
                return new RecShopHolder(getItemView(R.layout.wdb_search_single_user_card, parent), this, sourcePage);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected void bindFeedHolder(BaseViewHolder holder, CommonFeedModel item, int position) {
        if (holder instanceof RecShopHolder) {
            ((RecShopHolder) holder).bindData(item);
        }
    }

    /**
     * Index -1 is ignored. An out-of-range index or an item that is not a CommonFeedModel throws
     * inside the try and is dropped silently, leaving the data unchanged. Only the model's flag is
     * updated; no notify call is made here.
     */
    @Override
    public void onShopCollected(int index, boolean collected) {
        if (index == -1) {
            return;
        }
        try {
            CommonFeedModel feedModel = (CommonFeedModel) mData.get(index);
            feedModel.isCollected = collected;
        } catch (Exception e) {
        }
    }

}
