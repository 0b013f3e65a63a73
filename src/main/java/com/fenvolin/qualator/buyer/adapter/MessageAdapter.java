package com.fenvolin.qualator.buyer.adapter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.box.MessageInfo;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The temporary chats: the shop's head, name, last message, time and unread count of each. A tap
 * opens the chat, a long press offers to delete it.
 */
public class MessageAdapter extends BaseQuickAdapter<MessageInfo> {

    public interface OnItemActionListener {
        void onItemDelete(int position, String imId);

        void onItemSelected(MessageInfo info);
    }

    private OnItemActionListener listener;

    public MessageAdapter() {
        super(R.layout.wdb_message_item_temporary, new ArrayList<MessageInfo>());
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void replaceData(List<MessageInfo> data) {
        setNewData(data);
    }

    public MessageInfo findByImId(String imId) {
        for (MessageInfo info : getData()) {
            if (TextUtils.equals(info.imId, imId)) {
                return info;
            }
        }
        return null;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, final MessageInfo item, final int position) {
        ((WdImageView) holder.getView(R.id.msg_head)).showImgWithUri(item.shopHeadUrl);
        ((TextView) holder.getView(R.id.msg_title)).setText(item.shopNickName);
        ((TextView) holder.getView(R.id.msg_content)).setText(item.imMsgInfo == null ? "" : item.imMsgInfo.getSummary());
        ((TextView) holder.getView(R.id.msg_time)).setText(item.lastTime > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", item.lastTime) : "");
        TextView unread = holder.getView(R.id.msg_unread);
        unread.setVisibility(item.unReadNum > 0 ? View.VISIBLE : View.GONE);
        unread.setText(String.valueOf(item.unReadNum));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(item);
                }
                item.unReadNum = 0;
                HashMap<String, String> params = new HashMap<>();
                params.put("key_to_userid", item.imId);
                WDBRoute.imChatDetail(v.getContext(), params, null);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(v.getContext())
                        .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onItemDelete(getData().indexOf(item), item.imId);
                                }
                            }
                        })
                        .show();
                return true;
            }
        });
    }
}
