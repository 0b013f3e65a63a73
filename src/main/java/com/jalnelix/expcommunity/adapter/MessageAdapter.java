package com.jalnelix.expcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.MessageInfo;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The group messages: who wrote, what, and on which topic; a tap opens the topic. The page each
 * list comes with is kept, so a page that is answered twice is added once.
 */
public class MessageAdapter extends BaseQuickAdapter<MessageInfo> {

    private int page;
    private int shownPage;

    public MessageAdapter(Context context) {
        super(context, R.layout.wd_lib_exp_item_group_message, new ArrayList<MessageInfo>());
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void setNewData(List<MessageInfo> data) {
        shownPage = page;
        super.setNewData(data);
    }

    @Override
    public void addData(List<MessageInfo> newData) {
        if (page > shownPage) {
            shownPage = page;
            super.addData(newData);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, final MessageInfo item, int position) {
        final Context context = holder.getConvertView().getContext();
        TextView member = holder.getView(R.id.message_member);
        member.setText(item.groupMemberInfo == null ? "" : item.groupMemberInfo.memberName);
        TextView content = holder.getView(R.id.message_content);
        content.setText(item.content);
        TextView time = holder.getView(R.id.message_time);
        time.setText(ToastUtils2.formatTime(System.currentTimeMillis(), String.valueOf(item.receiveTime)));
        TextView topic = holder.getView(R.id.message_topic);
        topic.setText(item.topicDO == null ? "" : item.topicDO.title);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.topicDO != null) {
                    GroupNavigator.openTopicDetail(context, item.topicDO.id, String.valueOf(item.topicDO.circleId));
                }
            }
        });
    }
}
