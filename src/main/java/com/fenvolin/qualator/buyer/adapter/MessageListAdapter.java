package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.box.Message;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages of a message box scope: title, text and time of each; a tap opens the message's
 * link.
 */
public class MessageListAdapter<T extends Message> extends BaseQuickAdapter<T> {

    private final String scopeId;
    private final String areaId;

    public MessageListAdapter(Context context, String scopeId, String areaId) {
        super(context, R.layout.wdb_item_msg_list, new ArrayList<T>());
        this.scopeId = scopeId;
        this.areaId = areaId;
    }

    @Override
    protected void convert(BaseViewHolder holder, final T item, int position) {
        ((TextView) holder.getView(R.id.msg_title)).setText(item.title);
        ((TextView) holder.getView(R.id.msg_content)).setText(item.content);
        ((TextView) holder.getView(R.id.msg_time)).setText(item.receiveTime > 0
                ? DateFormat.format("yyyy-MM-dd HH:mm", item.receiveTime) : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(item.referenceUrl)) {
                    return;
                }
                Map<String, String> args = new HashMap<>();
                args.put("scopeId", scopeId);
                if (areaId != null) {
                    args.put("areaId", areaId);
                }
                WDUT.commitClickEvent("msg_list_item", args);
                RouteUtils.route(v.getContext(), item.referenceUrl);
            }
        });
    }
}
