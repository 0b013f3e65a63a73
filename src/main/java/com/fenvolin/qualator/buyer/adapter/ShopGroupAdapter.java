package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;

/**
 * The shop groups (店集) a user opened to others: each group's name and its number of shops.
 */
public class ShopGroupAdapter extends BaseQuickAdapter<ShopGroup> {
    private String userId;
    private final int type;

    public ShopGroupAdapter(String userId, int type) {
        super(R.layout.wdb_person_list_item, new ArrayList<ShopGroup>());
        this.userId = userId;
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected void convert(BaseViewHolder holder, ShopGroup item, int position) {
        ((TextView) holder.getView(R.id.item_title)).setText(item.getGroupName());
        ((TextView) holder.getView(R.id.item_desc)).setText(item.getEleNum() + "家店铺");
    }
}
