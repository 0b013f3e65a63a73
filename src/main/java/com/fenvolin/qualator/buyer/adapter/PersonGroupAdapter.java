package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.PersonGroupInfo;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;

/**
 * The groups on a user's profile: each group's name and how many topics and long posts it holds.
 */
public class PersonGroupAdapter extends BaseQuickAdapter<PersonGroupInfo> {

    public PersonGroupAdapter() {
        super(R.layout.wdb_person_list_item, new ArrayList<PersonGroupInfo>());
    }

    @Override
    protected void convert(BaseViewHolder holder, PersonGroupInfo item, int position) {
        ((TextView) holder.getView(R.id.item_title)).setText(item.groupName);
        ((TextView) holder.getView(R.id.item_desc)).setText(item.groupStateCount + "话题·" + item.experienceCount + "长文");
    }
}
