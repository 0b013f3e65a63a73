package com.jalnelix.live.push.adapter;

import android.widget.TextView;

import com.jalnelix.live.pull.adapter.BaseRecyclerAdapter;
import com.jalnelix.live.push.R;
import com.jalnelix.live.push.bean.socket.InteractionBean;

/**
 * The comments the anchor's room receives: each row the writer's name and the comment.
 */
public class InteractionAdapter extends BaseRecyclerAdapter<InteractionBean> {

    @Override
    public int getLayoutId() {
        return R.layout.live_pull_item_interaction;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, int position, InteractionBean item) {
        ((TextView) holder.findView(R.id.tv_user_name)).setText(item.userName + "：");
        ((TextView) holder.findView(R.id.tv_content)).setText(item.content);
    }
}
