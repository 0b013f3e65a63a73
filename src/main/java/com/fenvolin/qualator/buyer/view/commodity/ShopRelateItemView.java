/*
 * Binds a WeiShopCommodityBean into a related-item tile with a picture, name, free-shipping tag,
 * price, struck-through original price, sales count and sold-out overlay. A tap logs an optional
 * click event and opens the goods detail page. initView reads an optional event name from XML,
 * inflates the layout, caches the child views and computes the image size. setData must run after
 * that and can run again on a reused view, because each branch sets both the shown and the hidden
 * state of its views.
 */
package com.fenvolin.qualator.buyer.view.commodity;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.AdaptiveTextView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class ShopRelateItemView extends RelativeLayout {

    private WdImageView mainPic;

    private TextView itemName;

    private TextView postage;

    private AdaptiveTextView price;

    private TextView originPrice;

    private TextView soldCount;

    private View soldOutView;

    /**
     * Requested image edge in pixels: half the screen width minus 1.5dp converted to pixels, so a
     * 1080px-wide screen gives 540 minus that margin.
     */
    int itemWidth;

    /**
     * Click event name from the first styleable attribute; it is null when the attribute is
     * absent, and then no click event is sent.
     */
    private String eventName;

    public ShopRelateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ShopRelateItemView);
            if (attributes.hasValue(0))
                eventName = attributes.getString(0);
            // The TypedArray must be recycled once read; eventName has already been copied out of
            // it.
            attributes.recycle();
        }
        View.inflate(context, R.layout.shop_relate_item_view, this);
        itemName = findViewById(R.id.item_name);
        postage = findViewById(R.id.postage) ;
        mainPic = findViewById(R.id.main_pic);
        price = findViewById(R.id.price);
        originPrice = findViewById(R.id.origin_price);
        soldCount = findViewById(R.id.sold_count);
        soldOutView = findViewById(R.id.sold_out);
        itemWidth = AppUtil.getScreenWidth(getContext()) / 2 - AppUtil.DensityUtil.dip2px(context, 1.5f);
    }

    /**
     * Builds the currency string plus either the point price and "+N分" (when goodsPoint > 0) or
     * the item price; the boolean given to setAdaptiveText marks the points case.
     */
    private void setPriceText(String itemPrice, String pointPrice, int goodsPoint) {
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
        priceBuilder.append(getContext().getString(R.string.wdb_rmb));
        if(goodsPoint > 0) {
            if(!TextUtils.isEmpty(itemPrice)){
                priceBuilder.append(pointPrice);
            }
            priceBuilder.append("+").append(goodsPoint+"分");
        } else if(!TextUtils.isEmpty(itemPrice)){
            priceBuilder.append(itemPrice);
        }
        price.setAdaptiveText(priceBuilder.toString(), goodsPoint > 0);
    }

    public void setData(final WeiShopCommodityBean item) {
        if (item == null) {
            return;
        }

        ImageFetcher.loadImageWithSize(mainPic,item.itemMainPic, 1f, itemWidth, itemWidth);
        String formatPrice = item.getItemPriceFormat();
        String pricePoint = item.getPointPriceFormat();
        if (!TextUtils.isEmpty(formatPrice)) {
            setPriceText(formatPrice, pricePoint, item.getGoodsPoint());
        } else {
            price.setAdaptiveText("", false);
        }

        // Only freeShipping == 1 shows the postage tag and limits the name to one line; any other
        // value hides the tag and allows two lines.
        if (item.freeShipping == 1) {
            postage.setVisibility(View.VISIBLE);
            itemName.setMaxLines(1);
        } else {
            postage.setVisibility(View.GONE);
            itemName.setMaxLines(2);
        }
        if(!TextUtils.isEmpty(item.itemName)){
            itemName.setText(item.itemName.trim());
        } else {
            itemName.setText("");
        }
        formatPrice = item.getItemOriginalPriceFormat();
        // The original price is shown struck through only when its text is non-empty and either
        // the numeric original price exceeds the selling price or the item costs points. For
        // example, original 20 and price 15 show it, while 15 and 15 without points hide it.
        // Hiding uses INVISIBLE, so its space stays reserved.
        if (!TextUtils.isEmpty(formatPrice) && (item.itemOriginalPrice > item.itemPrice ||item.getGoodsPoint() > 0)) {
            if (originPrice.getVisibility() != View.VISIBLE) {
                originPrice.setVisibility(View.VISIBLE);
            }
            try{
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
                priceBuilder.append(getContext().getString(R.string.wdb_rmb))
                        .append(formatPrice);
                priceBuilder.setSpan(strikethroughSpan, 0, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                originPrice.setText(priceBuilder);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            if (originPrice.getVisibility() != View.INVISIBLE) {
                originPrice.setVisibility(View.INVISIBLE);
            }
        }

        // Sales text appears only for a positive count; zero or a negative count removes the view
        // from the layout.
        if(item.itemSoldout > 0){
            soldCount.setText("销量" + StringUtil.getSoldNumString(item.itemSoldout));
            if(soldCount.getVisibility() != View.VISIBLE) {
                soldCount.setVisibility(View.VISIBLE);
            }
        } else {
            if(soldCount.getVisibility() != View.GONE) {
                soldCount.setVisibility(View.GONE);
            }
        }

        // A null stock string counts as in stock; otherwise a parsed value of zero or less shows
        // the sold-out overlay.
        if (item.itemStock != null && NumberUtils.toLong(item.itemStock) <= 0) {
            if (soldOutView.getVisibility() != View.VISIBLE) {
                soldOutView.setVisibility(View.VISIBLE);
            }
        } else {
            if (soldOutView.getVisibility() != View.GONE) {
                soldOutView.setVisibility(View.GONE);
            }
        }

        // A new listener is set on each bind, so a click uses the item from the latest setData
        // call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> params = new HashMap<>();
                if(!TextUtils.isEmpty(item.spoor))
                    params.put("spoor",item.spoor);
                params.put("itemId",item.itemId);
                if (!TextUtils.isEmpty(eventName)) {
                    String clickEventName = eventName;
                    // attribute format: "<event>&<sort>"
                    if (clickEventName.contains("&")) {
                        // Only the first two pieces are used: "a&2" sends event "a" with sort "2".
                        String[] nameSort = clickEventName.split("&");
                        params.put("sort", nameSort[1]);
                        clickEventName = nameSort[0];
                    }
                    WDUT.commitClickEvent(clickEventName, params);
                }
                // Navigation to the detail page happens whether or not a click event was sent.
                Map<String,String> gotoMap = new HashMap<>();
                gotoMap.put("product_id",item.itemId);
                WDBRoute.goodsDetail(getContext(), gotoMap);

            }
        });

    }
}
