package com.fenvolin.lib.im.ui.customerservice;

import android.content.Context;

import com.fenvolin.lib.im.request.http.bean.ChainShopBean;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;

import java.util.List;

/**
 * 转接客服页的连锁店店铺过滤列表
 */
public class FilterShopAdapter extends AbsAdapter<ChainShopBean> {

    public FilterShopAdapter(Context context, ViewHolderCreator<ChainShopBean> creator, List<ChainShopBean> data) {
        super(context, creator, data);
    }
}
