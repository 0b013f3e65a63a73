/*
 * Shows recommended goods as cards three to a screen width, each with an image, a name and a
 * price; tapping a card opens that item's detail page and logs a click event chosen by sourceType.
 * BaseQuickAdapter calls convert for each item, which casts it to PrimeItem and passes it through
 * bindItem to PrimeItemViewHolder.bind, and onCreateDefViewHolder supplies those holders.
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
 * 推荐商品adapter
 */
public class PrimeItemAdapter extends BaseQuickAdapter {

    /**
     * 1 unless set; 1 and 2 each pick a click event name, and any other value logs nothing.
     */
    private int sourceType = 1;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        bindItem(baseViewHolder, (PrimeItem) o, i);
    }

    protected void bindItem(BaseViewHolder holder, PrimeItem data, int position) {
        // The cast holds because onCreateDefViewHolder builds only PrimeItemViewHolder.
        PrimeItemViewHolder primeItemHolder = (PrimeItemViewHolder) holder;
        primeItemHolder.bind(data);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_off_goods_item_layout, parent, false);
        return new PrimeItemViewHolder(itemView);
    }

    /**
     * 设置来源类型，用于区分点击埋点
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public class PrimeItemViewHolder extends BaseViewHolder {
        public WdImageView itemImage;
        public TextView itemName;
        public PriceTextView itemPrice;

        public PrimeItemViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.item_pic_img);
            itemName = itemView.findViewById(R.id.item_name_tv);
            itemPrice = itemView.findViewById(R.id.price_tv);
        }

        public void bind(final PrimeItem item) {
            // A null item returns before anything is bound.
            if (item == null) {
                return;
            }

            //重新定义宽度
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(calculateItemWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // New params replace the card's own, fixing its width to a third of the usable screen
            // width.
            itemView.setLayoutParams(params);

            itemImage.setAspectRatio(1);
            itemImage.load(item.itemMainPic);

            itemName.setText(item.itemName);

            // itemPrice is divided by 100 before formatting, so 1999 becomes 19.99.
            itemPrice.setPrice(PriceUtil.getPriceString(item.itemPrice / 100.0));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // product_id, adsk and spoor are always put into the route map, while the
                    // tracking map below adds adsk only when it is non-empty.
                    Map<String, String> param = new HashMap<>();
                    param.put("product_id", item.itemId);
                    param.put("adsk", item.adsk);
                    param.put("spoor", item.spoor);
                    WDBRoute.goodsDetail(v.getContext(), param);

                    Map<String, String> args = new HashMap<>();
                    args.put("itemId", item.itemId);
                    args.put("spoor", item.spoor);
                    args.put("shopId", item.shopId);
                    if (!TextUtils.isEmpty(item.adsk)) {
                        args.put("adsk", item.adsk);
                    }
                    // 2 logs sell_to_similar and 1 logs shelf_to_similar; the navigation above
                    // happens either way.
                    if (sourceType == 2) {
                        WDUT.commitClickEvent("sell_to_similar", args);
                    } else if (sourceType == 1) {
                        WDUT.commitClickEvent("shelf_to_similar", args);
                    }
                }
            });
        }

        /**
         * 计算每个item的宽度
         * 屏幕宽度减去边距，平分三等份
         **/
        private int calculateItemWidth() {
            // Screen width less 9dp on each side, split three ways: at a density where 9dp is
            // 27px, a 1080px screen gives (1080 - 54) / 3 = 342px. Integer division drops any
            // remainder.
            int padding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
            return (AppUtil.getScreenWidth(AppUtil.getAppContext()) - padding * 2) / 3;
        }
    }
}
