package com.jalnelix.expcommunity.adapter;

import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupStateInfo;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics of a group waiting for the leader's check: drawn like the group's topic list (a tap
 * opens the topic, where the leader lets it through), holding at most listLimit topics, taking at
 * most pageLimit from one page and showing at most itemLimit characters of each text.
 */
public class GroupStateAdapter2 extends GroupStateAdapter {

    /** Told when the leader pins or unpins a checked topic. */
    public interface ApplyCallback {
        void onTopSet(GroupStateInfo groupStateInfo);

        void onTopCancel(GroupStateInfo groupStateInfo);
    }

    private int listLimit = Integer.MAX_VALUE;
    private int itemLimit = Integer.MAX_VALUE;
    private int pageLimit = Integer.MAX_VALUE;

    public GroupStateAdapter2(String groupId) {
        super(groupId);
    }

    public void setApplyCallback(final ApplyCallback callback) {
        setAdapterListener(new AdapterListener() {
            @Override
            public void onTopSet(GroupStateInfo groupStateInfo) {
                callback.onTopSet(groupStateInfo);
            }

            @Override
            public void onTopCancelled(GroupStateInfo groupStateInfo) {
                callback.onTopCancel(groupStateInfo);
            }
        });
    }

    public void setListLimit(int listLimit) {
        this.listLimit = listLimit;
    }

    public void setItemLimit(int itemLimit) {
        this.itemLimit = itemLimit;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    @Override
    public void setNewData(List<GroupStateInfo> data) {
        super.setNewData(data == null ? null
                : new ArrayList<>(data.subList(0, Math.min(data.size(), Math.min(listLimit, pageLimit)))));
    }

    @Override
    public void addData(List<GroupStateInfo> newData) {
        int room = Math.min(listLimit - getData().size(), pageLimit);
        if (newData != null && room > 0) {
            super.addData(newData.subList(0, Math.min(newData.size(), room)));
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupStateInfo item, int position) {
        super.convert(holder, item, position);
        TextView content = holder.getView(R.id.group_state_content);
        CharSequence text = content.getText();
        if (text != null && text.length() > itemLimit) {
            content.setText(text.subSequence(0, itemLimit) + "…");
        }
    }
}
