package com.fenvolin.qualator.buyer.adapter;

import android.text.format.DateFormat;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.box.Message;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;

/**
 * The interaction messages: title, text and time of each; the list's item click listener opens them.
 */
public class MessageAdapter2 extends BaseQuickAdapter<Message> {

    public MessageAdapter2() {
        super(R.layout.wdb_item_msg_list, new ArrayList<Message>());
    }

    @Override
    protected void convert(BaseViewHolder holder, Message item, int position) {
        ((TextView) holder.getView(R.id.msg_title)).setText(item.title);
        ((TextView) holder.getView(R.id.msg_content)).setText(item.content);
        ((TextView) holder.getView(R.id.msg_time)).setText(item.receiveTime > 0
                ? DateFormat.format("yyyy-MM-dd HH:mm", item.receiveTime) : "");
    }
}
