/*
 * Lists price tiers from PromotionTag entries in a RecyclerView. The first entry is shown as the
 * current price with a tip label. Each later entry shows its discount price with its promotion
 * type and description. Every card except the last has a divider on its right.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class FavorablePriceAdapter  extends RecyclerView.Adapter {
    private List<ItemInfoResponse.PromotionTag> promotionTags;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((FavorablePriceHolder)holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    /**
     * One layout serves every row, so viewType is ignored.
     */
    public FavorablePriceHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new FavorablePriceHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_favorable_price_item_layout, parent, false));
    }


    /**
     * Reads the tag at the position, so promotionTags must hold at least position + 1 entries.
     * With 3 tags: index 0 shows the tip and hides the coupon block, indexes 1 and 2 show type and
     * description, and index 2 hides its divider.
     */
    public void bindHolder(FavorablePriceHolder viewHolder, int position){
        ItemInfoResponse.PromotionTag promotionTag = promotionTags.get(position);
        viewHolder.priceText.setText(promotionTag.discountPrice);
        if(position == 0){
            viewHolder.currentPriceTipText.setVisibility(View.VISIBLE);
            viewHolder.couponContainer.setVisibility(View.GONE);
        }else{
            viewHolder.couponContainer.setVisibility(View.VISIBLE);
            viewHolder.currentPriceTipText.setVisibility(View.GONE);
            viewHolder.couponTypeText.setText(promotionTag.promotionType);
            viewHolder.couponDescText.setText(promotionTag.promotionDesc);
        }
        // Visibility is set in both branches because holders are recycled. A row that was last
        // would otherwise keep its divider hidden at a new position.
        if(position == promotionTags.size()-1){
            viewHolder.rightDivider.setVisibility(View.GONE);
        }else{
            viewHolder.rightDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, so binding never runs before tags are set.
        return promotionTags == null ? 0 : promotionTags.size();
    }

    /**
     * clear() acts on the adapter's copy of the list passed in the previous call, emptying it
     * before the new list replaces it. The adapter then holds a copy of the caller's list, and
     * null gives a count of 0. It does not notify.
     */
    public void setPromotionTags(List<ItemInfoResponse.PromotionTag> promotionTags){
        if(this.promotionTags == null){
            this.promotionTags = new ArrayList<>();
        }
        this.promotionTags.clear();
        this.promotionTags = promotionTags == null ? null : new ArrayList<>(promotionTags);
    }


    /**
     * Static, so it holds only view references and no link to the adapter's data.
     */
    public static class FavorablePriceHolder extends RecyclerView.ViewHolder {
        TextView priceText;
        TextView currentPriceTipText;
        TextView couponTypeText;
        TextView couponDescText;
        LinearLayout couponContainer;
        View rightDivider;


        FavorablePriceHolder(View v) {
            super(v);
            priceText = v.findViewById(R.id.price_tv);
            currentPriceTipText = v.findViewById(R.id.current_price_tip_tv);
            couponTypeText = v.findViewById(R.id.coupon_type_tv);
            couponDescText = v.findViewById(R.id.coupon_des_tv);
            couponContainer = v.findViewById(R.id.coupon_container_ll);
            rightDivider = v.findViewById(R.id.right_divider);
        }
    }
}
