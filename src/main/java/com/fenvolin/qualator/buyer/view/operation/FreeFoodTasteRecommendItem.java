/*
 * A clickable card that shows a recommended product's picture and price. setData stores the bean,
 * loads its main image and writes the formatted price. Tapping anywhere on the card opens the
 * goods detail screen for that item and first reports a click event. setData must run before any
 * click, because onClick reads the stored bean.
 */
package com.fenvolin.qualator.buyer.view.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteRecommendBean;
import com.fenvolin.qualator.buyer.util.PriceFormatUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 免费试吃推荐商品item
 */
public class FreeFoodTasteRecommendItem extends RelativeLayout implements View.OnClickListener {

    private WdImageView picView;
    private TextView priceView;
    /**
     * Null until setData runs, and read by onClick for the item id.
     */
    private FreeFoodTasteRecommendBean bean;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FreeFoodTasteRecommendItem(Context context) {
        super(context);
        initView(context);
    }

    public FreeFoodTasteRecommendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates the layout directly under this view, so the lookups below find its children.
        inflate(context, R.layout.wdb_free_food_taste_recommend_item, this);
        picView = findViewById(R.id.wdb_commodity_pic);
        priceView = findViewById(R.id.wdb_commodity_price);
        // The whole card is the click target, not only the picture or the price.
        setOnClickListener(this);
    }

    public void setData(FreeFoodTasteRecommendBean bean) {
        this.bean = bean;
        // bean must be non-null, and itemPrice as well, since its long value is read below.
        ImageFetcher.loadImage(picView, bean.itemMainPic);
        // The currency-symbol string comes first, then the text from PriceFormatUtil, given
        // itemPrice as a long and a divisor of 100.0.
        priceView.setText(new StringBuilder(getResources().getString(R.string.wdb_rmb))
                .append(PriceFormatUtil.formatPrice(bean.itemPrice.longValue(), 100.0)));
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        // Passes the item id and a fixed request tag as extras for the detail screen.
        intent.putExtra("product_id", bean.itemId);
        intent.putExtra("reqID", "getOverloadMealList_sellerRecommend");
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws at startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Map<String, String> params = new HashMap<>();
        params.put("itemid", bean.itemId);
        // The click is reported with the item id before navigation starts.
        WDUT.commitClickEvent("TC_bwc_tuijian", params);

        context.startActivity(intent);
    }
}
