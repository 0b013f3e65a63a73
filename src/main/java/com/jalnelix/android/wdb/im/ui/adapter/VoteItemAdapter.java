/*
 * Binds ActivityBean items into a RecyclerView list where each bean's type field picks both the
 * row layout and how the row is bound. getDefItemViewType reads that type, onCreateDefViewHolder
 * chooses the layout from it, and bindVoteItem sizes the cell to a fifth of the usable screen
 * width. Only type 1 rows also get their image and count text filled in. The listener passed to
 * the constructor is kept for the adapter's whole life and may be null.
 */
package com.jalnelix.android.wdb.im.ui.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.ui.view.NoSpaceTextView;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.model.ActivityBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class VoteItemAdapter extends BaseQuickAdapter {
    /**
     * May be null; the one use in bindVoteItem checks it first.
     */
    VoteClickListener listener;

    public VoteItemAdapter(VoteClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        // Any data entry that is not an ActivityBean fails here with a ClassCastException.
        bindVoteItem(baseViewHolder, (ActivityBean) o, i);
    }

    protected void bindVoteItem(BaseViewHolder viewHolder, ActivityBean item, int position) {
        // Type 1 rows get the full vote cell, type 2 rows only get their width, and any other type
        // is left as inflated.
        int defItemViewType = getDefItemViewType(position);
        if (defItemViewType == 1) {
            // Width is the screen width minus dpToPx of 12, divided by 5 and truncated by the int
            // cast; for example, a screen width of 1080 with dpToPx returning 36 gives 1044 / 5 =
            // 208.8, so 208.
            viewHolder.itemView.getLayoutParams().width = (int) ((AppUtil.getScreenWidth(viewHolder.itemView.getContext()) -
                    DestinyUtil.dpToPx(viewHolder.itemView.getContext(), 8 * 1.5f)) / 5f);

            WdImageView ivVote = viewHolder.itemView.findViewById(R.id.iv_vote);
            ImageView ivVoteTop = viewHolder.itemView.findViewById(R.id.iv_vote_top);
            NoSpaceTextView tvVote = viewHolder.itemView.findViewById(R.id.tv_vote);
            ivVote.load(item.headImg);
            String num = "等你来投";
            // A count of zero or less keeps the default prompt. Counts above 99 show "99+", and
            // exactly 99 prints as "99人参与".
            if (item.activityNumber > 0) {
                num = String.valueOf(item.activityNumber);
                if (item.activityNumber > 99) num = "99+";
                num = String.format("%s人参与", num);
            }
            tvVote.setText(num);
            if (listener != null) listener.onVoteClick(item);
        } else if (defItemViewType == 2) {
            viewHolder.itemView.getLayoutParams().width = (int) ((AppUtil.getScreenWidth(viewHolder.itemView.getContext()) -
                    DestinyUtil.dpToPx(viewHolder.itemView.getContext(), 8 * 1.5f)) / 5f);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every type other than 1, including 2, gets the "more" layout.
        if (viewType == 1) {
            return new BaseViewHolder(getItemView(R.layout.wdb_im_group_chat_item_vote_activity, parent));
        } else {
            return new BaseViewHolder(getItemView(R.layout.wdb_im_group_chat_item_vote_activity_more, parent));
        }

    }

    @Override
    protected int getDefItemViewType(int position) {
        // Reads the bean directly, so mData must hold an ActivityBean at every position the
        // adapter asks about.
        return ((ActivityBean) mData.get(position)).type;
    }

    public interface VoteClickListener {
        void onVoteClick(ActivityBean activityBean);
    }
}
