/*
 * Shows at most one author card row inside a vlayout DelegateAdapter through a SingleLayoutHelper.
 * bindData stores the card, its related cards and the follow flag. It then works out whether the
 * row exists and sends the insert, remove or change notification that matches the move between
 * those states. onBindViewHolder passes the stored values to the DynamicContentAuthorCardVh made
 * by createCardViewHolder.
 */
package com.jalnelix.android.wdb.follow.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.viewHolder.DynamicContentAuthorCardVh;

import java.util.List;

public class DynamicContentAuthorCardAdapter extends DelegateAdapter.Adapter {
    private BaseFollowCardFeedBean cardBean;
    private List<BaseFollowCardFeedBean> relatedCards;
    private boolean showFollow;
    /**
     * Tracks whether the single row is present, and so whether getItemCount reports 1 or 0.
     */
    private boolean hasItems = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCardViewHolder only builds DynamicContentAuthorCardVh,
        // whatever the view type.
        bindCardViewHolder((DynamicContentAuthorCardVh) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    public void bindData(BaseFollowCardFeedBean cardBean, List<BaseFollowCardFeedBean> relatedCardItem, boolean showFollow) {
        this.cardBean = cardBean;
        this.relatedCards = relatedCardItem;
        this.showFollow = showFollow;
        // The earlier state is saved so the notify call can match the change. For example, going
        // from no related cards to three calls notifyItemInserted(0).
        boolean hadItems = hasItems;

        if (cardBean == null) {
            hasItems = false;
        } else {
            // The row appears only with a card that has at least one related card.
            hasItems = (relatedCardItem != null && relatedCardItem.size() != 0);
        }

        if (hadItems && !hasItems) {
            notifyItemRemoved(0);
        } else if (!hadItems && hasItems) {
            notifyItemInserted(0);
        } else {
            // This branch also runs when the row was absent and still is, calling
            // notifyItemChanged(0) with an item count of 0.
            notifyItemChanged(0);
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    public DynamicContentAuthorCardVh createCardViewHolder(ViewGroup parent, int viewType) {
        return new DynamicContentAuthorCardVh(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_vh_dync_content_author_card, parent, false), parent);
    }

    public void bindCardViewHolder(DynamicContentAuthorCardVh holder, int position) {
        holder.bind(cardBean, relatedCards, showFollow);
    }

    @Override
    public int getItemCount() {
        return hasItems ? 1 : 0;
    }
}
