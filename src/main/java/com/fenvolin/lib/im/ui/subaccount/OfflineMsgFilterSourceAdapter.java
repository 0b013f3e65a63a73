package com.fenvolin.lib.im.ui.subaccount;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;

import java.util.List;

/**
 * 会话来源的过滤列表：一行一个来源，选中的一行标红
 */
public class OfflineMsgFilterSourceAdapter extends AbsAdapter<IMClientConfManager.RecentSourceItem> {

    public OfflineMsgFilterSourceAdapter(Context context, ViewHolderCreator<IMClientConfManager.RecentSourceItem> creator, List<IMClientConfManager.RecentSourceItem> data) {
        super(context, creator, data);
    }

    public static class DataHolderCreator implements ViewHolderCreator<IMClientConfManager.RecentSourceItem> {
        @Override
        public Class<? extends ItemViewHolder<IMClientConfManager.RecentSourceItem>> getItemViewHolder(int viewType) {
            return SourceViewHolder.class;
        }

        @Override
        public int getItemViewType(int position, IMClientConfManager.RecentSourceItem item) {
            return 0;
        }
    }

    public static class SourceViewHolder extends ItemViewHolder<IMClientConfManager.RecentSourceItem> {
        private TextView nameView;

        public SourceViewHolder(Context context, RecyclerView recyclerView) {
            super(context, recyclerView, R.layout.lib_im_offline_msg_filter_shop_item);
        }

        @Override
        protected void onViewCreated(View itemView) {
            nameView = itemView.findViewById(R.id.im_id_filter_shop_name_tv);
        }

        @Override
        protected void onBindViewHolder(int position, IMClientConfManager.RecentSourceItem item) {
            nameView.setText(item.title);
            nameView.setTextColor(item.isSelect ? 0xfff53939 : 0xff404040);
        }
    }
}
