/*
 * Shows recommended items for an item that is off the shelf, as cells each one third of the screen
 * width. onCreateDefViewHolder inflates each cell as an OffItemViewHolder, and convert hands each
 * PrimeItem to its bind. bind fills the picture, name and price, and sets a click that opens that
 * item's detail page and logs a click event. setSourceType selects which event name the click
 * reports.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.model.Recommendation.PrimeItem;
import com.jalnelix.android.wdb.goods.widget.PriceTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 下架推荐商品
 */
public class OffItemAdapter extends BaseQuickAdapter<PrimeItem> {

    /**
     * 2 reports "sell_to_similar", 1 (the default) reports "shelf_to_similar", and any other value
     * sends no click event.
     */
    private int sourceType = 1;

    @Override
    protected void convert(BaseViewHolder helper, PrimeItem item, int position) {
        bindItem(helper, item, position);
    }

    protected void bindItem(BaseViewHolder helper, PrimeItem item, int position) {
        // The cast holds for holders from onCreateDefViewHolder, which creates only
        // OffItemViewHolder instances.
        OffItemViewHolder holder = (OffItemViewHolder) helper;
        holder.bind(item);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_off_goods_item_layout, parent, false);
        return new OffItemViewHolder(itemView);
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public class OffItemViewHolder extends BaseViewHolder {

        public WdImageView picImage;
        public TextView nameText;
        public PriceTextView priceText;

        public OffItemViewHolder(View itemView) {
            super(itemView);
            picImage = itemView.findViewById(R.id.item_pic_img);
            nameText = itemView.findViewById(R.id.item_name_tv);
            priceText = itemView.findViewById(R.id.price_tv);
        }

        public void bind(final PrimeItem item) {
            if (item == null) {
                return;
            }
            // Layout params are replaced on every bind, so the width follows the current screen
            // width.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getItemWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            // A ratio of 1 keeps the picture square.
            picImage.setAspectRatio(1);
            picImage.load(item.itemMainPic);
            nameText.setText(item.itemName);
            // The price is divided by 100 before PriceUtil formats it, so 1990 becomes 19.9.
            priceText.setPrice(PriceUtil.getPriceString(item.itemPrice / 100.0));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> param = new HashMap<>();
                    param.put("product_id", item.itemId);
                    // adsk goes into the route parameters even when empty, but into the event map
                    // only when non-empty.
                    param.put("adsk", item.adsk);
                    param.put("spoor", item.spoor);
                    WDBRoute.goodsDetail(view.getContext(), param);

                    Map<String, String> utMap = new HashMap<>();
                    utMap.put("itemId", item.itemId);
                    utMap.put("spoor", item.spoor);
                    utMap.put("shopId", item.shopId);
                    if (!TextUtils.isEmpty(item.adsk)) {
                        utMap.put("adsk", item.adsk);
                    }
                    if (sourceType == 2) {
                        WDUT.commitClickEvent("sell_to_similar", utMap);
                    } else if (sourceType == 1) {
                        WDUT.commitClickEvent("shelf_to_similar", utMap);
                    }
                }
            });

        }

        /**
         * Fits three cells across after subtracting two 9 dp margins. A 1080 px screen at density
         * 3 gives a margin of 27 px and (1080 - 54) / 3 = 342 px per cell.
         */
        private int getItemWidth() {
            int margin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
            return (AppUtil.getScreenWidth(AppUtil.getAppContext()) - 2 * margin) / 3;
        }
    }
}
