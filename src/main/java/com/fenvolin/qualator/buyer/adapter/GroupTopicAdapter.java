package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.PersonGroupStateInfo;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;

/**
 * A user's topics in one group: the topic's text, with its comments and likes.
 */
public class GroupTopicAdapter extends BaseQuickAdapter<PersonGroupStateInfo> {

    public GroupTopicAdapter() {
        super(R.layout.wdb_person_list_item, new ArrayList<PersonGroupStateInfo>());
    }

    @Override
    protected void convert(BaseViewHolder holder, PersonGroupStateInfo item, int position) {
        ((TextView) holder.getView(R.id.item_title)).setText(item.content);
        ((TextView) holder.getView(R.id.item_desc)).setText(item.commentCount + "评论·" + item.favourCount + "赞");
    }
}
