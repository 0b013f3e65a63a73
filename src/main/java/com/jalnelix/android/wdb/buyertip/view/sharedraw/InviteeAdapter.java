/*
 * Feeds invitee entries to the share-draw card list. setItems replaces the whole list and redraws
 * it, onCreateViewHolder inflates one card holder per request, and onBindViewHolder hands the
 * entry at that position to its holder. Every item uses the same card layout, so the view type is
 * ignored.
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

public class InviteeAdapter extends RecyclerView.Adapter {
    private List<DrawCardFriendBean.InviteeBean> invitees = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateHolder creates every holder this adapter returns.
        bindItem((CouponCardViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public void setItems(List<DrawCardFriendBean.InviteeBean> information) {
        invitees.clear();
        // Entries are copied into the adapter's own list, so later edits to the caller's list
        // appear only after another setItems call.
        invitees.addAll(information);
        notifyDataSetChanged();
    }

    public CouponCardViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new CouponCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_coupon_card_vh, null));
    }

    public void bindItem(CouponCardViewHolder holder, int position) {
        holder.bind(invitees.get(position));
    }

    @Override
    public int getItemCount() {
        return invitees.size();
    }

}
