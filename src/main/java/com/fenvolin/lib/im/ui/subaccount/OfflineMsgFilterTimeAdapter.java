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
 * 等待时间的过滤列表：一行一个时间段，选中的一行标红
 */
public class OfflineMsgFilterTimeAdapter extends AbsAdapter<SubAccountListBean.FilterTime> {

    public OfflineMsgFilterTimeAdapter(Context context, ViewHolderCreator<SubAccountListBean.FilterTime> creator, List<SubAccountListBean.FilterTime> data) {
        super(context, creator, data);
    }

    public static class DataHolderCreator implements ViewHolderCreator<SubAccountListBean.FilterTime> {
        @Override
        public Class<? extends ItemViewHolder<SubAccountListBean.FilterTime>> getItemViewHolder(int viewType) {
            return TimeViewHolder.class;
        }

        @Override
        public int getItemViewType(int position, SubAccountListBean.FilterTime item) {
            return 0;
        }
    }

    public static class TimeViewHolder extends ItemViewHolder<SubAccountListBean.FilterTime> {
        private TextView nameView;

        public TimeViewHolder(Context context, RecyclerView recyclerView) {
            super(context, recyclerView, R.layout.lib_im_offline_msg_filter_shop_item);
        }

        @Override
        protected void onViewCreated(View itemView) {
            nameView = itemView.findViewById(R.id.im_id_filter_shop_name_tv);
        }

        @Override
        protected void onBindViewHolder(int position, SubAccountListBean.FilterTime item) {
            nameView.setText(item.title);
            nameView.setTextColor(item.isSelect ? 0xfff53939 : 0xff404040);
        }
    }
}
