/*
 * Backs a RecyclerView of product cards showing an image, a name and a price, keeping at most
 * three products from whatever list it is given. setGoods replaces the contents and refreshes
 * everything. onCreateViewHolder and onBindViewHolder delegate to the public createGoodsHolder and
 * bindGoodsHolder, which use a single holder type. A tap on a card hands that card's bean to the
 * registered GoodsClickListener, if one is set.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LiveGoodsAdapter extends RecyclerView.Adapter {
    private GoodsClickListener itemClickListener;
    /**
     * Owned copy: setGoods clears and refills this list rather than keeping the caller's list, so
     * later changes to the caller's list are not seen.
     */
    private List<LiveGoodsBean> goods = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindGoodsHolder((GoodsViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createGoodsHolder(parent, viewType);
    }

    public void setItemClickListener(GoodsClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setGoods(List<LiveGoodsBean> goods) {
        this.goods.clear();
        if(goods != null) {
            // Caps the shown items at three: a list of 5 keeps indices 0 to 2, a list of 2 keeps
            // both, and a null or empty list leaves the adapter empty.
            int itemCount = Math.min(goods.size(), 3);
            this.goods.addAll(goods.subList(0, itemCount));
        }
        notifyDataSetChanged();
    }

    public GoodsViewHolder createGoodsHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_live_goods_card_item, parent, false);
        return new GoodsViewHolder(root);
    }

    public void bindGoodsHolder(GoodsViewHolder holder, int position) {
        LiveGoodsBean liveGoodsBean = goods.get(position);
        holder.imageView.load(liveGoodsBean.getImgHead());
        holder.nameView.setText(liveGoodsBean.getItemName());
        holder.priceView.setText(formatPrice(liveGoodsBean));
        // The lambda captures this position's bean at bind time; a recycled holder gets a new
        // listener on its next bind.
        holder.itemView.setOnClickListener((v) -> LiveGoodsAdapter.this.onGoodsClicked(liveGoodsBean, v));
    }

    private void onGoodsClicked(LiveGoodsBean liveGoodsBean, View view) {
        if(itemClickListener != null) {
            itemClickListener.onItemClick(liveGoodsBean);
        }
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    /**
     * Falls back to "¥0" when the promotion price is null or empty. Otherwise the text must parse
     * as a decimal for BigDecimal. Trailing zeros are stripped and plain notation kept: "12.50"
     * gives "¥12.5" and "100.00" gives "¥100", not "¥1E+2".
     */
    private String formatPrice(LiveGoodsBean liveGoodsBean) {
        String price = "¥0";
        if(!TextUtils.isEmpty(liveGoodsBean.getPromotionPriceFormat())) {
            price = "¥" + new BigDecimal(liveGoodsBean.getPromotionPriceFormat()).stripTrailingZeros().toPlainString();
        }
        return price;
    }

    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        WdImageView imageView;
        TextView nameView;
        TextView priceView;

        GoodsViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.card_item_img);
            nameView = itemView.findViewById(R.id.card_item_name);
            priceView = itemView.findViewById(R.id.card_item_price);
        }
    }

    public interface GoodsClickListener {
        void onItemClick(LiveGoodsBean bean);
    }
}
