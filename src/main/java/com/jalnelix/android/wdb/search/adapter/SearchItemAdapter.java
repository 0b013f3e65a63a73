/*
 * Shows search items through a single holder type, dropping items of unwanted view types before
 * they reach the adapter's data. Both setNewData and addData run the filter first, and it removes
 * entries from the very list the caller passed in.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

import melrelor.circle.ReturnCustomerBuyHolder;

public class SearchItemAdapter extends BaseQuickAdapter<SearchItem> {
    @Override
    protected void convert(BaseViewHolder baseViewHolder, SearchItem bean, int position) {
        convertItem(baseViewHolder, bean, position);
    }

    /**
     * Every row uses the same holder class, so the cast holds for holders made by
     * onCreateDefViewHolder; the position is passed to the holder along with the bean.
     */
    protected void convertItem(BaseViewHolder baseViewHolder, SearchItem bean,int position) {
        ReturnCustomerBuyHolder returnCustomerBuyHolder = (ReturnCustomerBuyHolder) baseViewHolder;
        returnCustomerBuyHolder.bindData(position, bean);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new ReturnCustomerBuyHolder(parent,mLayoutInflater);
    }


    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public void setNewData(List<SearchItem> data) {
        filterByViewType(data);
        super.setNewData(data);
    }

    @Override
    public void addData(List<SearchItem> newData) {
        filterByViewType(newData);
        super.addData(newData);
    }

    // Removes every item whose view type is not 101, 109 or 142 from the given list.
    private void filterByViewType(List<SearchItem> beans) {
        if (beans != null && !beans.isEmpty()) {
            for (int i = 0; i < beans.size(); i++) {
                if (beans.get(i).viewType != 101 && beans.get(i).viewType != 109 && beans.get(i).viewType != 142) {
                    // Removing shifts later items left, so i steps back to recheck the item now at
                    // this index; e.g. types 5, 7, 101 remove index 0, then index 0 again, leaving
                    // only the 101 item.
                    beans.remove(i);
                    i--;
                }
            }
        }
    }
}
