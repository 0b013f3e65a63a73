/*
 * Shows a list of String items as vote text rows built from the vote text layout and held by
 * VoteTextHolder. Each string is passed to the holder's bindData with its position, the row view
 * and the row's parent. A fixed view type of 1 keeps a single layout for every row, and holders of
 * other types are not bound.
 */
package com.jalnelix.android.wdb.talk.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.viewholder.VoteTextHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class VoteItemTextAdapter extends BaseQuickAdapter {


    protected void convert(BaseViewHolder helper, Object item, int position) {
        // The cast requires every data item to be a String.
        bindText(helper, (String)item, position);
    }

    protected void bindText(BaseViewHolder viewHolder, String text, int position) {
        if ((viewHolder instanceof VoteTextHolder)) {
            ((VoteTextHolder) viewHolder).bindData(position, viewHolder.itemView,
                    (ViewGroup) viewHolder.itemView.getParent(), text);
            return;
        }
    }

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int type) {
        return new VoteTextHolder(getItemView(R.layout.wdb_talk_vote_item_text,parent));
    }

    @Override
    protected int getDefItemViewType(int position) {
        return 1;
    }

}
