/*
 * Adapter for return-customer purchase cards, where every row uses a ReturnCustomerBuyHolder.
 * setNewData and addData first strip unsupported items from the incoming list in place, so the
 * caller's own list is shortened too.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import melrelor.circle.ReturnCustomerBuyHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

public class ReturnCustomerBuyAdapter extends BaseQuickAdapter<SearchItem> {

    @Override
    protected void convert(BaseViewHolder holder, SearchItem data, int position) {
        bindItemHolder(holder, data, position);
    }

    protected void bindItemHolder(BaseViewHolder holder, SearchItem model, int position) {
        // The cast holds because onCreateDefViewHolder creates only this holder class.
        ReturnCustomerBuyHolder itemHolder = (ReturnCustomerBuyHolder) holder;
        itemHolder.bindData(position, model);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new ReturnCustomerBuyHolder(parent, mLayoutInflater);
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public void setNewData(List<SearchItem> data) {
        removeUnsupportedItems(data);
        super.setNewData(data);
    }

    @Override
    public void addData(@NonNull List<SearchItem> data) {
        removeUnsupportedItems(data);
        super.addData(data);
    }

    // 只保留 101、109、142 类型的卡片
    private void removeUnsupportedItems(List<SearchItem> data){
        // The list must be mutable; a fixed-size list throws UnsupportedOperationException as soon
        // as an item has to be removed.
        if(data == null || data.isEmpty()){
            return;
        }
        for(int i=0; i<data.size(); i++){
            int type = data.get(i).viewType;
            if(type != 101 && type != 109 && type != 142){
                data.remove(i);
                // Stepping back rechecks the element that shifted into index i. For view types
                // [101, 5, 7, 109], i=1 removes 5, then 7 moves to index 1 and is removed next,
                // leaving [101, 109].
                i--;
            }
        }
    }

}
