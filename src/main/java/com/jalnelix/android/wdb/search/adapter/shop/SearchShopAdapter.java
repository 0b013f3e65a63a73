/*
 * Shows shop search results in three row kinds: a shop card (type 119), a shop group (type 120)
 * and a spelling-correction row (CORRECT_WORD_VIEW_TYPE). Incoming lists pass through
 * filterInvalidItems before reaching the base adapter, so mData holds only types that
 * onCreateDefViewHolder can build. The search keyword and the correction-word click listener are
 * stored on the adapter and handed to holders at bind and creation time respectively.
 */
package com.jalnelix.android.wdb.search.adapter.shop;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.CorrectWordHolder;
import com.jalnelix.android.wdb.search.model.response.shop.SearchShopBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

import melrelor.shopcard.ShopCardHolder;
import melrelor.shopcard.ShopGroupHolder;

public class SearchShopAdapter extends BaseQuickAdapter<SearchShopBean> {

    /**
     * Chosen outside the 119/120 range so correction rows never collide with shop row types.
     */
    public static final int CORRECT_WORD_VIEW_TYPE = 1001;

    /**
     * Passed to shop card and group holders on every bind; changing it affects rows bound
     * afterwards, not rows already on screen.
     */
    private String keyword;

    private CorrectWordHolder.OnKeywordClickListener correctWordListener;

    public SearchShopAdapter(Context context) {
        mContext = context;
    }

    /**
     * The listener is captured when a CorrectWordHolder is created, so it must be set before that
     * row is first built to take effect.
     */
    public void setCorrectWordListener(CorrectWordHolder.OnKeywordClickListener listener) {
        correctWordListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchShopBean item, int position) {
        bindItem(holder, item, position);
    }

    protected void bindItem(BaseViewHolder holder, SearchShopBean item, int position) {
        // Reads viewType straight from the model, the same field getDefItemViewType returns, so
        // the cast below matches the holder built for that type.
        int type = mData.get(position).viewType;
        switch (type) {
            case 119:
                ShopCardHolder shopHolder = (ShopCardHolder) holder;
                shopHolder.bindShopCard(position, item, keyword);
                break;
            case 120:
                ShopGroupHolder groupHolder = (ShopGroupHolder) holder;
                groupHolder.bindShopGroups(position, item, keyword);
                break;
            case CORRECT_WORD_VIEW_TYPE: {
                CorrectWordHolder correctWordHolder = (CorrectWordHolder) holder;
                // Only the item's correctionWords are bound; the keyword is not used for this row.
                correctWordHolder.bindWords(item.correctionWords);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case 119:
                viewHolder = new ShopCardHolder(getItemView(R.layout.wdb_search_shop_list_item, parent));
                break;
            case 120:
                viewHolder = new ShopGroupHolder(getItemView(R.layout.wdb_search_shop_list_group, parent));
                break;
            case CORRECT_WORD_VIEW_TYPE:
                viewHolder = new CorrectWordHolder(parent, mLayoutInflater, correctWordListener);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override public void addData(List data) {
        // Filters the caller's list in place before the base class adds it.
        this.filterInvalidItems(data);
        super.addData(data);
    }

    @Override public void setNewData(List data) {
        this.filterInvalidItems(data);
        super.setNewData(data);
    }

    /**
     * Removes, from the passed list itself, every item whose viewType is not one of the three
     * handled types; null or empty lists are left alone.
     */
    private void filterInvalidItems(List<SearchShopBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            if (!isValidItem(data.get(i))) {
                data.remove(i);
                // Steps back after a removal so the element that slid into index i is checked too.
                // For [119, 5, 7, 120], 5 is removed at i=1, i returns to 1, 7 is removed, and the
                // scan then keeps 120.
                i--;
            }
        }
    }

    private boolean isValidItem(SearchShopBean item) {
        if (119 == item.viewType
                || 120 == item.viewType
                || CORRECT_WORD_VIEW_TYPE == item.viewType)
            return true;
        return false;
    }

    @Override
    public int getDefItemViewType(int position) {
        return mData.get(position).viewType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void clearData() {
        // Clears the backing list and refreshes the whole view at once instead of reporting
        // removed ranges.
        this.mData.clear();
        this.notifyDataSetChanged();
    }
}
