/*
 * Binds a recommended product card that carries a store coupon: the product image, name and price,
 * the coupon amount and its spending threshold. The two-argument setData sets side margins for the
 * column layout and then hands off to the one-argument setData. That method fills the views from
 * model.itemCouponCard and installs the click handler. A click opens the product detail page,
 * tries to claim the coupon unless the model already marks it received, and records a click event.
 */
package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendUtil;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.text.WDPriceTextView;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：首页推荐优惠券商品
 */
public class RecommendCouponViewHolder extends BaseRecommendViewHolder {

    public RecommendCouponViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_common_item_recommend_coupon, parent, false));
    }

    private WdImageView itemImg;
    private TextView itemNameTv;
    private WDPriceTextView priceTv;  //商品售价
    private WDPriceTextView couponPriceTv;  //优惠券价格
    private TextView couponDescTv;  //优惠券描述


    {
        // The instance initializer runs after the super constructor call, so itemView already
        // holds the inflated layout when each child view is looked up once per holder.
        itemImg = itemView.findViewById(R.id.item_img);
        itemNameTv = itemView.findViewById(R.id.tv_commodity_name);
        priceTv = itemView.findViewById(R.id.price_final_tv);
        couponPriceTv = itemView.findViewById(R.id.tv_coupon_price);
        couponDescTv = itemView.findViewById(R.id.tv_coupon_desc);
    }

    @Override
    public void setData(RecommendItemModel item, boolean isTwoColumn) {
        // In two-column mode each side gets 4.5dp, converted to pixels for the current density;
        // single-column cards get zero.
        int margin = isTwoColumn ? DensityUtils.dip2px(itemView.getContext(), 4.5f) : 0;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if(marginLayoutParams != null ) {
            marginLayoutParams.leftMargin = margin;
            marginLayoutParams.rightMargin = margin;
        }else {
            // When the view has no layout params yet, a wrap-content set is created and attached
            // so the margins still take effect.
            marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            marginLayoutParams.leftMargin = margin;
            marginLayoutParams.rightMargin = margin;
            itemView.setLayoutParams(marginLayoutParams);
        }

        setData(item);
    }

    @Override
    public void setData(final RecommendItemModel model) {
        // model.itemCouponCard and its couponInfo are dereferenced without checks, so both must be
        // non-null for binding to succeed.
        final RecommendResp.ItemCouponCard itemCouponCard = model.itemCouponCard;

        itemImg.load(itemCouponCard.itemMainPic);

        itemNameTv.setText(itemCouponCard.itemName);

        if(itemCouponCard.itemPrice != null) {
            // Amounts are integers in hundredths: an itemPrice of 1990 becomes 19.9 before
            // formatting. A null price leaves whatever this view showed last.
            double price = itemCouponCard.itemPrice.intValue() / 100.0;
            priceTv.showPriceText(PriceUtil.getPriceString(price));
        }

        final RecommendResp.CouponInfo couponInfo = model.itemCouponCard.couponInfo;
        double reduce = couponInfo.reduce == null ? 0 : couponInfo.reduce.intValue() / 100.0;
        // A missing reduce shows an empty price text rather than zero.
        couponPriceTv.showPriceText(couponInfo.reduce == null ? "" : PriceUtil.getPriceString(reduce));

        // The prefix and suffix are always appended, so with no full amount the text has nothing
        // between them; the visibility check below hides it in that case. Example: full 10000
        // becomes 100.0 between the two phrases.
        StringBuilder sb = new StringBuilder();
        sb.append("店铺满");
        if (couponInfo.full != null) {
            sb.append(PriceUtil.getPriceString(couponInfo.full.intValue() / 100.0));
        }
        sb.append("可用");
        couponDescTv.setText(sb);

        if (couponInfo.full == null) {
            couponDescTv.setVisibility(View.GONE);
        } else {
            couponDescTv.setVisibility(View.VISIBLE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> itemParam = new HashMap<String, String>();
                itemParam.put("product_id", itemCouponCard.itemId);
                itemParam.put("adsk", itemCouponCard.adsk);
                itemParam.put("spoor", itemCouponCard.spoor);
                WDBRoute.goodsDetail(AppUtil.getAppContext(), itemParam);

                // The received flag is read from the model at click time, so once a claim
                // succeeds, later clicks on the same item skip the request.
                if (!model.itemCouponCard.couponInfo.received) {
                    final RecommendResp.CouponInfo couponInfo = model.itemCouponCard.couponInfo;
                    RecommendUtil.receiveCoupon(couponInfo.couponId,
                            couponInfo.shopId,
                            couponInfo.bizType,
                            model.itemCouponCard.sellerId, new RecommendUtil.CouponCallback() {
                        @Override
                        public void onReceiveSuccess() {
                            // Marks the shared model's coupon as claimed; on failure the flag
                            // stays false, so a later click tries again.
                            couponInfo.received = true;
                        }

                        @Override
                        public void onReceiveFailure() {
                            //do nothing
                        }
                    });
                }

                // The tracking shopId comes from itemCouponCard.sellerId, while the coupon request
                // above takes its shopId from couponInfo.shopId.
                Map<String, Object> params = new HashMap<>();
                params.put("itemId", itemCouponCard.itemId);
                params.put("shopId", itemCouponCard.sellerId);
                params.put("adsk", itemCouponCard.adsk);
                params.put("spoor", itemCouponCard.spoor);
                WDUT.trackClickEvent("couponCard", params);
            }
        });
    }
}
