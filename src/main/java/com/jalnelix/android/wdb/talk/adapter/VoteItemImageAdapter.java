/*
 * Shows a list of String items as vote image rows, each inflated from the vote image layout into a
 * VoteImageHolder. The holder's bindData receives the string together with the position, the row
 * view and its parent. Every row reports view type 1, so all rows share one layout and can be
 * recycled interchangeably.
 */
package com.jalnelix.android.wdb.talk.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.viewholder.VoteImageHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class VoteItemImageAdapter extends BaseQuickAdapter {


    protected void convert(BaseViewHolder helper, Object item, int position) {
        // The data list must contain only strings, or this cast fails.
        bindImage(helper, (String) item, position);
    }

    protected void bindImage(BaseViewHolder viewHolder, String img, int position) {
        if ((viewHolder instanceof VoteImageHolder)) {
            ((VoteImageHolder) viewHolder).bindData(position, viewHolder.itemView,
                    (ViewGroup) viewHolder.itemView.getParent(), img);
            return;
        }
    }


    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int type) {
        return new VoteImageHolder(getItemView(R.layout.wdb_talk_vote_item_image,parent));
    }

    @Override
    protected int getDefItemViewType(int position) {
        return 1;
    }

}
