/*
 * Binds SpaceExtendBean items into rows inflated from the group extend layout and held by
 * TalkGroupExtendHolder. Each item is cast to SpaceExtendBean and passed, with its position, its
 * row view and the row's parent, to the holder's bindData. All rows share view type 1, so one
 * holder kind serves the whole list.
 */
package com.jalnelix.android.wdb.talk.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceExtendBean;
import com.jalnelix.android.wdb.talk.viewholder.TalkGroupExtendHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class TalkGroupExtendAdapter extends BaseQuickAdapter {


    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindExtend(helper, (SpaceExtendBean) item, position);
    }

    protected void bindExtend(BaseViewHolder viewHolder, SpaceExtendBean topicTag, int position) {
        if ((viewHolder instanceof TalkGroupExtendHolder)) {
            ((TalkGroupExtendHolder) viewHolder).bindData(position, viewHolder.itemView,
                    (ViewGroup) viewHolder.itemView.getParent(), topicTag);
        }
    }

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int type) {
        return new TalkGroupExtendHolder(getItemView(R.layout.wdb_talk_talk_group_extend_item,parent));
    }

    public boolean isEmpty(){
        // Returns true both when no list exists and when the list has no items.
        if(mData == null || mData.size() == 0){
            return true;
        }
        return false;
    }
    @Override
    protected int getDefItemViewType(int position) {
        // A constant type means onCreateDefViewHolder never has to tell rows apart.
        return 1;
    }
}
