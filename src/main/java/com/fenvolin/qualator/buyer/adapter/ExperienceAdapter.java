package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.PersonExperienceInfo;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;

/**
 * A user's long posts in one group (the group set by setGroupId): each post's text.
 */
public class ExperienceAdapter extends BaseQuickAdapter<PersonExperienceInfo> {
    private long groupId;

    public ExperienceAdapter() {
        super(R.layout.wdb_person_list_item, new ArrayList<PersonExperienceInfo>());
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    protected void convert(BaseViewHolder holder, PersonExperienceInfo item, int position) {
        ((TextView) holder.getView(R.id.item_title)).setText(item.content);
        ((TextView) holder.getView(R.id.item_desc)).setText("");
    }
}
