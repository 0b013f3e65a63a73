/*
 * Shows a list of PrimeItem entries as fixed-width cards, three across the screen with two gaps
 * between them. setItems stores the caller's list and triggers a full rebind. onBindViewHolder
 * hands the item at each position to the holder's bind. bind sizes the card, fills the image, name
 * and price, and attaches a click handler. That handler passes ids to WDBRoute.goodsDetail and
 * commits a click event through WDUT.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.model.Recommendation.PrimeItem;
import com.jalnelix.android.wdb.goods.widget.PriceTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimilarGoodsAdapter extends RecyclerView.Adapter {

    private List<PrimeItem> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimilarGoodsViewHolder holder = new SimilarGoodsViewHolder(
                LayoutInflater.from(AppUtil.getAppContext()).inflate(
                        R.layout.wdb_goods_similar_goods_item_layout, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SimilarGoodsViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a position before
        // setItems supplies data.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<PrimeItem> items) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list appear
        // only after another notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<PrimeItem> getItems() {
        return items;
    }

    private static int calculateItemWidth() {
        int spaceDp = 9;
        int space = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), spaceDp);
        // Takes the screen width, subtracts two 9dp gaps and splits the rest into thirds. On a
        // 1080px screen where 9dp becomes 27px, (1080 - 54) / 3 = 342px, and integer division
        // drops any remainder.
        return (AppUtil.getScreenWidth(AppUtil.getAppContext()) - (2 * space)) / 3;
    }

    public static class SimilarGoodsViewHolder extends RecyclerView.ViewHolder {
        public WdImageView picImage;
        public TextView nameText;
        public PriceTextView priceText;

        public SimilarGoodsViewHolder(View itemView) {
            super(itemView);
            picImage = itemView.findViewById(R.id.item_pic_img);
            nameText = itemView.findViewById(R.id.item_name_tv);
            priceText = itemView.findViewById(R.id.price_tv);
        }

        public void bind(PrimeItem item) {
            // A null item returns before any view is updated, so the holder keeps whatever it
            // showed before.
            if (item == null) return;
            // Replaces the layout params the inflated view carried, so the XML width is overridden
            // on every bind.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(calculateItemWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            picImage.setAspectRatio(1.0f);
            picImage.load(item.itemMainPic);
            nameText.setText(item.itemName);
            // The raw price is divided by 100.0 before formatting, so a value of 1999 becomes
            // 19.99.
            priceText.setPrice(PriceUtil.getPriceString(item.itemPrice / 100.0));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转详情页
                    HashMap<String, String> params = new HashMap<>();
                    params.put("product_id", item.itemId);
                    params.put("adsk", item.adsk);
                    params.put("spoor", item.spoor);
                    WDBRoute.goodsDetail(v.getContext(), params);

                    //发送ut点击
                    Map<String, String> utMap = new HashMap<>();
                    utMap.put("itemId", item.itemId);
                    utMap.put("spoor", item.spoor);
                    utMap.put("shopId", item.shopId);
                    // adsk goes into the event map only when it is non-empty, while the route
                    // parameters above always carry it, even as null.
                    if (!TextUtils.isEmpty(item.adsk))
                        utMap.put("adsk", item.adsk);

                    WDUT.commitClickEvent("recitem_item", utMap);
                }
            });
        }
    }
}
