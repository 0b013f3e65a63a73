/*
 * Shows a list of bought goods, binding each one through BoughtGoodsVH together with the userId
 * stored on the adapter. userId is read at bind time, so setUserId must be called before rows are
 * bound.
 */
package com.jalnelix.android.wdb.backuser.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.backuser.R;
import com.jalnelix.android.wdb.backuser.bean.BackUserFamiliarResponse;
import com.jalnelix.android.wdb.backuser.viewholder.BoughtGoodsVH;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class BoughtGoodsAdapter extends BaseQuickAdapter {
    private String userId;

    @Override
    protected void convert(BaseViewHolder viewHolder, Object o, int position) {
        bindGoods(viewHolder, (BackUserFamiliarResponse.GoodInfo) o, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BoughtGoodsVH(getItemView(R.layout.wdb_backuser_bought_goods_item, parent));
    }

    protected void bindGoods(BaseViewHolder viewHolder, BackUserFamiliarResponse.GoodInfo item, int position) {
        // Holders of any other type are left unbound.
        if(viewHolder instanceof BoughtGoodsVH) {
            ((BoughtGoodsVH) viewHolder).a(item, userId);
        }
    }

    /**
     * Only rows bound after this call see the new id; rows already on screen change when they are
     * rebound.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
