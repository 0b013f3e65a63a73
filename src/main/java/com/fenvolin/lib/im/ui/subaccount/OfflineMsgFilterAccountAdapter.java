package com.fenvolin.lib.im.ui.subaccount;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.http.bean.subaccount.SubAccountListBean;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;

import java.util.List;

/**
 * 子账号的过滤列表：一行一个子账号的名字，选中的一行标红
 */
public class OfflineMsgFilterAccountAdapter extends AbsAdapter<SubAccountListBean.SubAccountBean> {

    public OfflineMsgFilterAccountAdapter(Context context, ViewHolderCreator<SubAccountListBean.SubAccountBean> creator, List<SubAccountListBean.SubAccountBean> data) {
        super(context, creator, data);
    }

    public static class DataHolderCreator implements ViewHolderCreator<SubAccountListBean.SubAccountBean> {
        @Override
        public Class<? extends ItemViewHolder<SubAccountListBean.SubAccountBean>> getItemViewHolder(int viewType) {
            return AccountViewHolder.class;
        }

        @Override
        public int getItemViewType(int position, SubAccountListBean.SubAccountBean item) {
            return 0;
        }
    }

    public static class AccountViewHolder extends ItemViewHolder<SubAccountListBean.SubAccountBean> {
        private TextView nameView;

        public AccountViewHolder(Context context, RecyclerView recyclerView) {
            super(context, recyclerView, R.layout.lib_im_offline_msg_filter_shop_item);
        }

        @Override
        protected void onViewCreated(View itemView) {
            nameView = itemView.findViewById(R.id.im_id_filter_shop_name_tv);
        }

        @Override
        protected void onBindViewHolder(int position, SubAccountListBean.SubAccountBean item) {
            nameView.setText(item.name);
            nameView.setTextColor(item.isSelect ? 0xfff53939 : 0xff404040);
        }
    }
}
