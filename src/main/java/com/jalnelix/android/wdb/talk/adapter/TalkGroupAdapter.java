/*
 * Binds SpaceGroupBean items into rows inflated from the talk group layout and held by
 * TalkGroupHolder. Every position reports the view type 1, so the adapter builds one kind of
 * holder and ignores the type argument. The holder receives the position, the row view, its parent
 * and the bean.
 */
package com.jalnelix.android.wdb.talk.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupBean;
import com.jalnelix.android.wdb.talk.viewholder.TalkGroupHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class TalkGroupAdapter extends BaseQuickAdapter {


    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindGroup(helper, (SpaceGroupBean) item, position);
    }

    protected void bindGroup(BaseViewHolder viewHolder, SpaceGroupBean group, int position) {
        if ((viewHolder instanceof TalkGroupHolder)) {
            ((TalkGroupHolder) viewHolder).bindData(position, viewHolder.itemView,
                    (ViewGroup) viewHolder.itemView.getParent(), group);
        }
    }

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int type) {
        return new TalkGroupHolder(getItemView(R.layout.wdb_talk_talk_group_item,parent));
    }

    public boolean isEmpty(){
        // A null list counts as empty too, so callers may check this before any data has been set.
        if(mData == null || mData.size() == 0){
            return true;
        }
        return false;
    }
    @Override
    protected int getDefItemViewType(int position) {
        // A single shared view type lets RecyclerView recycle any row's holder for any other row.
        return 1;
    }
}
