/*
 * Shows a list of PopAction items as popup rows, each inflated from the popup item layout into a
 * PopActionHolder. Every item is cast to PopAction. bindAction then hands the position, the row
 * view, its parent and the action to the holder, and rows held by any other kind of holder are not
 * bound.
 */
package com.jalnelix.android.wdb.talk.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.PopAction;
import com.jalnelix.android.wdb.talk.viewholder.PopActionHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class PopActionAdapter extends BaseQuickAdapter {


    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindAction(helper, (PopAction) item, position);
    }

    protected void bindAction(BaseViewHolder viewHolder, PopAction action, int position) {
        if ((viewHolder instanceof PopActionHolder)) {
            ((PopActionHolder) viewHolder).bindData(position, viewHolder.itemView,
                    (ViewGroup) viewHolder.itemView.getParent(), action);
        }
    }

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int type) {
        // The type argument is ignored, so every row uses the same layout and holder.
        return new PopActionHolder(getItemView(R.layout.wdb_talk_popup_item_view,parent));
    }


}
