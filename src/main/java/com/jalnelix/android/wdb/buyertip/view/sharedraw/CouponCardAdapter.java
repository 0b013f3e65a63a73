/*
 * Feeds a list of invitees into card rows of a RecyclerView. setInvitees replaces the adapter's
 * own list and triggers a full refresh. onCreateViewHolder hands off to createCardViewHolder,
 * which inflates the card layout, and onBindViewHolder hands off to bindCardViewHolder, which
 * binds the invitee at that position.
 */
package com.jalnelix.android.wdb.buyertip.view.sharedraw;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.DrawCardFriendBean;

import java.util.ArrayList;
import java.util.List;

public class CouponCardAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter; setInvitees copies the caller's elements in, so later edits to the
     * caller's list are not seen until the next call.
     */
    private List<DrawCardFriendBean.InviteeBean> invitees = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCardViewHolder((CouponCardVH) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    public void setInvitees(List<DrawCardFriendBean.InviteeBean> invitees) {
        this.invitees.clear();
        this.invitees.addAll(invitees);
        notifyDataSetChanged();
    }

    public CouponCardVH createCardViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CouponCardVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_coupon_card_vh, null));
    }

    public void bindCardViewHolder(@NonNull CouponCardVH holder, int position) {
        holder.bind(invitees.get(position));
    }


    @Override
    public int getItemCount() {
        return this.invitees.size();
    }
}
