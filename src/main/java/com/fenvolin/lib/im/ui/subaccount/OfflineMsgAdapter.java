package com.fenvolin.lib.im.ui.subaccount;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.http.bean.subaccount.OfflineMsgBean;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;
import com.fenvolin.lib.im.util.ChatTimeFormatter;

import java.util.List;

/**
 * 离线消息池的联系人：勾选框、名字、最后一条消息的摘要和时间、接待按钮；长按弹出菜单
 */
public class OfflineMsgAdapter extends AbsAdapter<OfflineMsgBean.OfflineContact> {

    public interface ItemListener {
        void onItemCheck(int i, OfflineMsgBean.OfflineContact data);

        void onItemClick(int i, OfflineMsgBean.OfflineContact data);

        /** x, y: where the finger went down, on the screen */
        void onItemLong(int i, OfflineMsgBean.OfflineContact data, int x, int y);
    }

    private static final String KEY_CHECK = "check";
    private static final String KEY_RECEPTION = "reception";
    private static final String KEY_LONG = "long";

    private ItemListener itemListener;

    public OfflineMsgAdapter(Context context, ViewHolderCreator<OfflineMsgBean.OfflineContact> creator, List<OfflineMsgBean.OfflineContact> data) {
        super(context, creator, data);
        setMessageHandler((key, position, item, addition) -> {
            if (itemListener == null) {
                return;
            }
            if (KEY_CHECK.equals(key)) {
                itemListener.onItemCheck(position, item);
            } else if (KEY_RECEPTION.equals(key)) {
                itemListener.onItemClick(position, item);
            } else if (KEY_LONG.equals(key)) {
                itemListener.onItemLong(position, item, addition.getInt("x"), addition.getInt("y"));
            }
        });
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public static class DataHolderCreator implements ViewHolderCreator<OfflineMsgBean.OfflineContact> {
        @Override
        public Class<? extends ItemViewHolder<OfflineMsgBean.OfflineContact>> getItemViewHolder(int viewType) {
            return ContactViewHolder.class;
        }

        @Override
        public int getItemViewType(int position, OfflineMsgBean.OfflineContact item) {
            return 0;
        }
    }

    public static class ContactViewHolder extends ItemViewHolder<OfflineMsgBean.OfflineContact> {
        private CheckBox checkView;
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private int downX;
        private int downY;

        public ContactViewHolder(Context context, RecyclerView recyclerView) {
            super(context, recyclerView, R.layout.lib_im_offline_msg_item);
        }

        @Override
        protected void onViewCreated(View itemView) {
            checkView = itemView.findViewById(R.id.im_id_offline_msg_check);
            nameView = itemView.findViewById(R.id.im_id_offline_msg_name_tv);
            contentView = itemView.findViewById(R.id.im_id_offline_msg_content_tv);
            timeView = itemView.findViewById(R.id.im_id_offline_msg_time_tv);
            itemView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                }
                return false;
            });
            checkView.setOnClickListener(v -> sendMessage(KEY_CHECK, null));
            itemView.findViewById(R.id.im_id_offline_msg_reception_tv).setOnClickListener(v -> sendMessage(KEY_RECEPTION, null));
            itemView.setOnLongClickListener(v -> {
                Bundle point = new Bundle();
                point.putInt("x", downX);
                point.putInt("y", downY);
                sendMessage(KEY_LONG, point);
                return true;
            });
        }

        @Override
        protected void onBindViewHolder(int position, OfflineMsgBean.OfflineContact item) {
            checkView.setChecked(item.isSelect);
            nameView.setText(item.name);
            contentView.setText(item.lastMsg != null && item.lastMsg.mMsgContent != null ? item.lastMsg.mMsgContent.getSummary() : "");
            timeView.setText(ChatTimeFormatter.formatShortTime(getContext(), item.time));
        }
    }
}
