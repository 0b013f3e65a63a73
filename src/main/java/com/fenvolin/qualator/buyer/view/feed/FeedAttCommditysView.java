/*
 * Displays one commodity tile with image, name, price and a promotion label, and opens its goods
 * detail page when tapped. bind fills every part from a WeiShopCommodityBean and takes the label
 * style from the feed bean's frontType. The click listener that bind sets records a tracking event
 * with ids from the same feed bean, then routes to the detail page.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.ut.UtEventIds;
import com.fenvolin.qualator.buyer.util.PriceUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class FeedAttCommditysView extends RelativeLayout{
    private WdImageView itemImg;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView nameText;
    private TextView proText;
    private TextView pointProText;

    public FeedAttCommditysView(Context context) {
        super(context);
        initView(context);
    }

    public FeedAttCommditysView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.wdb_feed_att_item,this);
        itemImg = findViewById(R.id.item_img);
        priceText = findViewById(R.id.wdb_price);
        originalPriceText = findViewById(R.id.wdb_original_price);
        nameText = findViewById(R.id.item_name);
        proText = findViewById(R.id.item_pro);
        pointProText = findViewById(R.id.item_point_pro);
    }

    public void bind(final WeiShopCommodityBean commodityBean, final DiscountAndUpdateFeedFlowBeanVap feedVap){
        // A null commodity returns early, leaving the view with whatever it showed before.
        if (commodityBean == null) {
            return;
        }
        // feedVap must be non-null; its frontType picks the label set below.
        final int frontType = feedVap.frontType;
        // Image and name are set when non-empty and cleared otherwise, so a reused view does not
        // keep its old values.
        if (!TextUtils.isEmpty(commodityBean.getImgUrl())) {
            ImageFetcher.display(itemImg, commodityBean.getImgUrl());
        } else {
            itemImg.setImageDrawable(null);
        }

        if (!TextUtils.isEmpty(commodityBean.itemName)) {
            // Ends are trimmed and line breaks removed, so " Tea\nSet " becomes "TeaSet".
            String titleStr = commodityBean.itemName.trim().replace("\n", "");
            nameText.setText(titleStr);
        } else {
            nameText.setText("");
        }

        // PriceUtil fills both price labels from the formatted prices, the point price and the
        // points, using the currency sign from resources and the point-price flag.
        PriceUtil.setPointPrice(priceText, originalPriceText,
                commodityBean.getItemPriceFormat(), commodityBean.getItemOriginalPriceFormat(),
                commodityBean.getPointPriceFormat(), commodityBean.getGoodsPoint(),
                getContext().getString(R.string.wdb_rmb), commodityBean.getIsPointPrice());

        // Replaces any listener from an earlier bind, so a reused view opens the latest commodity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String,String>();
                if (feedVap.feed!=null) {
                    // The feed id is sent under two keys, and both are left out when the feed is
                    // null.
                    map.put("dynamicId", String.valueOf(feedVap.feed.feedId));
                    map.put("feedId", String.valueOf(feedVap.feed.feedId));
                }
                map.put("spoor", feedVap.spoor);
                // authorInfo is read without a check, so it must be non-null by the time the tile
                // is tapped.
                map.put("shopId", feedVap.authorInfo.shopId);
                map.put("type",feedVap.getUtType());
                // The event id depends on the page type, so the same tile records different events
                // on different pages.
                WDUT.commitClickEvent(UtEventIds.getCommodityClickEvent(feedVap.pageType), map);
                openGoodsDetail(commodityBean);
            }
        });
        if(frontType == 42){//拼团商品
            // The label shows the join count; for example, 3 becomes "3人团".
            proText.setText(commodityBean.maxJoinCount+"人团");
            proText.setVisibility(VISIBLE);
            pointProText.setVisibility(GONE);
        }else  if (frontType == 40){//折扣商品
            proText.setText("折扣价");
            proText.setVisibility(VISIBLE);
            pointProText.setVisibility(GONE);
        }else if (frontType == 6){//店铺上新，全部设置为新品
            proText.setText("上新");
            proText.setVisibility(VISIBLE);
            if (commodityBean.getIsPointPrice()) {//商品支持积分价时才显示标记
                pointProText.setVisibility(VISIBLE);
            }else {
                pointProText.setVisibility(GONE);
            }
        }else {
            // Any other frontType hides both labels, so a reused view does not keep a label from
            // an earlier commodity.
            proText.setVisibility(GONE);
            pointProText.setVisibility(GONE);
        }
    }

    /**
     * 跳转商品详情
     * @param commodityBean 商品
     */
    private void openGoodsDetail(WeiShopCommodityBean commodityBean) {
        Map<String,String> params = new HashMap<String, String>();
        // The detail page receives the commodity's itemId under the key product_id.
        params.put("product_id", commodityBean.itemId);
        WDBRoute.goodsDetail(getContext(), params);
    }
}
