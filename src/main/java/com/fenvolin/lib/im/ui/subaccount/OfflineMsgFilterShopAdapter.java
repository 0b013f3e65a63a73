package com.fenvolin.lib.im.ui.subaccount;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.http.bean.ChainShopBean;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;

import java.util.List;

/**
 * 连锁店的店铺过滤列表：一行一家店铺的名字，选中的一行标红
 */
public class OfflineMsgFilterShopAdapter extends AbsAdapter<ChainShopBean> {

    public OfflineMsgFilterShopAdapter(Context context, ViewHolderCreator<ChainShopBean> creator, List<ChainShopBean> data) {
        super(context, creator, data);
    }

    public static class DataHolderCreator implements ViewHolderCreator<ChainShopBean> {
        @Override
        public Class<? extends ItemViewHolder<ChainShopBean>> getItemViewHolder(int viewType) {
            return ShopViewHolder.class;
        }

        @Override
        public int getItemViewType(int position, ChainShopBean item) {
            return 0;
        }
    }

    public static class ShopViewHolder extends ItemViewHolder<ChainShopBean> {
        private TextView nameView;

        public ShopViewHolder(Context context, RecyclerView recyclerView) {
            super(context, recyclerView, R.layout.lib_im_offline_msg_filter_shop_item);
        }

        @Override
        protected void onViewCreated(View itemView) {
            nameView = itemView.findViewById(R.id.im_id_filter_shop_name_tv);
        }

        @Override
        protected void onBindViewHolder(int position, ChainShopBean item) {
            nameView.setText(item.shopName);
            nameView.setTextColor(item.isSelect ? 0xfff53939 : 0xff404040);
        }
    }
}
