/*
 * A product card that shows an image, a name, a price with optional points, and a struck-through
 * original price. setupData stores the commodity, and a click on the card uses it to open the
 * goods detail page through WDBRoute and log a click event. Before setupData runs, a click does
 * nothing.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;
import java.util.Map;

public class FeedImgDetailItemView extends FrameLayout {
    private WdImageView imageView;
    private TextView nameText;
    private TextView priceText;
    private TextView originPriceText;
    private FollowCommodityBean commodity;

    public FeedImgDetailItemView(Context context) {
        super(context);
        initViews();
    }

    public FeedImgDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedImgDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_feed_img_item_layout, this);

        imageView = findViewById(R.id.feed_item_img);
        nameText = findViewById(R.id.feed_item_name);
        priceText = findViewById(R.id.feed_item_price);
        originPriceText = findViewById(R.id.feed_item_origin_price);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commodity is set only by setupData; this check keeps openGoodsDetail away
                // from a card that has no data yet.
                if (commodity == null) {
                    return;
                }
                openGoodsDetail();
            }
        });
    }

    public void openGoodsDetail() {
        Map<String, String> param = new NullMap<>();
        param.put("product_id", commodity.itemId);
        param.put("spoor", commodity.spoor);
        param.put("adsk", commodity.adsk);

        // Routes with the application context rather than the view's context. The click is logged
        // with the item and seller ids after the route call.
        WDBRoute.goodsDetail(AppUtil.getAppContext(), param);
        NullMap<String, String> map = new NullMap<>(2);
        map.put("itemId", commodity.itemId);
        map.put("shopId", commodity.sellerId);
        WDUT.commitClickEvent("feed_item", map);
    }

    public void setupData(FollowCommodityBean commoditie) {
        // A null commodity is ignored, so the card keeps its previous data.
        if (commoditie == null) {
            return;
        }
        commodity = commoditie;

        if (!FollowCommonUtil.isStringEmpty(commoditie.getImgUrl())) {
            imageView.load(commoditie.getImgUrl());
        }

        nameText.setText(commoditie.itemName);
        SpannableStringBuilder priceBuilder1 = new SpannableStringBuilder();
        final String rmb = "￥";
        priceBuilder1.append(rmb);
        // The "￥" sign at index 0 is always 14 sp and normal weight.
        priceBuilder1.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        priceBuilder1.setSpan(new StyleSpan(Typeface.NORMAL), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (commoditie.checkIsPointPrice()) {
            String pointPrice = commoditie.getPointPriceFormat();
            // For example, pointPrice "9.9" and itemPoint 100 give "￥9.9+100积分".
            priceBuilder1.append(String.format("%s+%s积分", pointPrice, commoditie.itemPoint));

            priceBuilder1.setSpan(new AbsoluteSizeSpan(14, true), 1, pointPrice.length() + 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceBuilder1.setSpan(new StyleSpan(Typeface.BOLD), 1, pointPrice.length() + 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int start = pointPrice.length() + 1;
            // The span starts right after the price and covers "+", the point digits and the two
            // characters of "积分". In the example it runs from 4 to 10, so "9.9" (1 to 4) is bold
            // 14 sp and "+100积分" is normal 12 sp.
            priceBuilder1.setSpan(new AbsoluteSizeSpan(12, true), start,
                    start + 1 + String.valueOf(commoditie.itemPoint).length() + 2,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceBuilder1.setSpan(new StyleSpan(Typeface.NORMAL), start,
                    start + 1 + String.valueOf(commoditie.itemPoint).length() + 2,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        } else {
            priceBuilder1.append(commoditie.getItemPriceFormat());
        }
        priceText.setText(priceBuilder1);


        // The original price is hidden when it is empty or textually equal to the current price.
        if (FollowCommonUtil.isStringEmpty(commoditie.getItemOriginalPriceFormat())
                || TextUtils.equals(commoditie.getItemOriginalPriceFormat(), commoditie.getItemPriceFormat())) {
            originPriceText.setVisibility(GONE);
        } else {
            StrikethroughSpan span = new StrikethroughSpan();
            SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
            // The original price must be numeric, or BigDecimal throws NumberFormatException.
            // Trailing zeros are dropped; for example, "59.90" becomes "59.9" and "100.00" becomes
            // "100".
            priceBuilder.append(rmb).append(new BigDecimal(commoditie.getItemOriginalPriceFormat())
                    .stripTrailingZeros().toPlainString());
            // The strikethrough covers the whole text, including the "￥" sign.
            priceBuilder.setSpan(span, 0, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            originPriceText.setText(priceBuilder);
            originPriceText.setVisibility(VISIBLE);
        }
    }
}
