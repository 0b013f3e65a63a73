/*
 * Shows a row of price cards, one per promotion tag. Each card shows its discount price. The first
 * card is styled as the current price, and each later card shows its promotion type and
 * description. All cards but the last draw a right divider. setPromotionTags only swaps the data,
 * so the caller must trigger the refresh.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 价格优惠
 */

public class PromotionTagAdapter extends RecyclerView.Adapter {
    /**
     * Null until set, and null again if set with null; getItemCount returns 0 in either case.
     */
    private List<ItemInfoResponse.PromotionTag> promotionTags;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPromotion((PromotionTagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPromotionViewHolder(parent, viewType);
    }

    public PromotionTagViewHolder createPromotionViewHolder(ViewGroup parent, int viewType) {
        return new PromotionTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.wdb_goods_favorable_price_item_layout, parent, false));
    }

    public void bindPromotion(PromotionTagViewHolder holder, int index) {
        ItemInfoResponse.PromotionTag promotionTag = promotionTags.get(index);
        // 价格
        holder.priceText.setText(promotionTag.discountPrice);
        // Position 0 is the current price. For example, with three tags, card 0 shows the tip
        // while cards 1 and 2 show promotion info.
        if (index == 0) {
            holder.currentPriceTipText.setVisibility(View.VISIBLE);
            // Both views are toggled in each branch because holders are recycled between
            // positions.
            holder.couponContainer.setVisibility(View.GONE);

        } else {
            holder.couponContainer.setVisibility(View.VISIBLE);
            holder.currentPriceTipText.setVisibility(View.GONE);

            holder.couponTypeText.setText(promotionTag.promotionType);
            holder.couponDesText.setText(promotionTag.promotionDesc);
        }
        // 右侧竖分隔条
        if (index == promotionTags.size() - 1) {
            holder.rightDivider.setVisibility(View.GONE);
        } else {
            holder.rightDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (promotionTags == null) {
            return 0;
        }
        return promotionTags.size();
    }

    /**
     * The adapter's copy of the previous list is emptied before a copy of the new one replaces
     * it. No refresh is triggered here.
     */
    public void setPromotionTags(List<ItemInfoResponse.PromotionTag> promotionTags) {
        if (this.promotionTags == null) {
            this.promotionTags = new ArrayList<>();
        }
        this.promotionTags.clear();
        // Stores a copy of the given list, so later changes the caller makes to its own list do
        // not reach this adapter.
        this.promotionTags = promotionTags == null ? null : new ArrayList<>(promotionTags);
    }

    public static class PromotionTagViewHolder extends RecyclerView.ViewHolder {

        TextView priceText;
        TextView currentPriceTipText;
        TextView couponTypeText;
        TextView couponDesText;
        LinearLayout couponContainer;
        View rightDivider;

        PromotionTagViewHolder(View view) {
            super(view);
            priceText = view.findViewById(R.id.price_tv);
            currentPriceTipText = view.findViewById(R.id.current_price_tip_tv);
            couponTypeText = view.findViewById(R.id.coupon_type_tv);
            couponDesText = view.findViewById(R.id.coupon_des_tv);
            couponContainer = view.findViewById(R.id.coupon_container_ll);
            rightDivider = view.findViewById(R.id.right_divider);
        }
    }
}
