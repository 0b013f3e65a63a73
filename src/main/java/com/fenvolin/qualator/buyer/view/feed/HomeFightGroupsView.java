/*
 * One group-buy item card: it inflates its layout, fixes its size from dimension resources and
 * fills shop logo, item image, names, price, struck-through original price and a badge from a
 * FightGroupItemBean. Taps on the logo, shop area or item area all reach openDetail, which logs a
 * click and, by pageType, opens the goods-detail route or the group page URL. setData must be
 * given a non-null bean before any tap, since openDetail reads itemBean without a check.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.FightGroupModel;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 拼团日常商品列表item
 */
public class HomeFightGroupsView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private WdImageView shopLogoView, itemImageView;
    private TextView shopNameView, itemNameView, priceView, originalPriceView, itemProView;
    private View itemArea, shopArea;
    private FightGroupModel.FightGroupItemBean itemBean;
    private WdutParams wdutParams;
    /**
     * Decides both the badge text and where a tap leads: 29 shows the joined count, 30 opens goods
     * detail.
     */
    private int pageType;
    private int index;

    public HomeFightGroupsView(Context context, int index, WdutParams wdutParams, int pageType) {
        super(context);
        this.context = context;
        this.index = index;
        this.wdutParams = wdutParams;
        this.pageType = pageType;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.wdb_home_fight_group_item, this, true);
        // A view that was just built has no layout params yet, so new ones are made; in both
        // branches the card gets the fixed width and height.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (null == lp) {
            lp = new LayoutParams(Math.round(getResources().getDimension(R.dimen.wdb_fight_group_width)),
                    Math.round(getResources().getDimension(R.dimen.wdb_fight_group_height)));
        } else {
            lp.width = Math.round(getResources().getDimension(R.dimen.wdb_fight_group_width));
            lp.height = Math.round(getResources().getDimension(R.dimen.wdb_fight_group_height));
        }
        setLayoutParams(lp);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.single_tag_shadow));
        int padding = AppUtil.DensityUtil.dip2px(getContext(), 5);
        // Padding goes only on the left and top, 5dp each, converted to pixels for the screen
        // density.
        this.setPadding(padding, padding, 0, 0);
        setOrientation(VERTICAL);
        shopLogoView = (WdImageView) findViewById(R.id.shop_logo);
        shopNameView = (TextView) findViewById(R.id.shop_name);
        shopLogoView.setOnClickListener(this);
        itemImageView = (WdImageView) findViewById(R.id.item_img);
        itemNameView = (TextView) findViewById(R.id.item_name);
        priceView = (TextView) findViewById(R.id.wdb_price);
        originalPriceView = (TextView) findViewById(R.id.wdb_original_price);
        itemProView = (TextView) findViewById(R.id.item_pro);
        itemArea = findViewById(R.id.item_area);
        shopArea = findViewById(R.id.shop_area);
        itemArea.setOnClickListener(this);
        shopArea.setOnClickListener(this);
    }

    public void setData(FightGroupModel.FightGroupItemBean data) {
        itemBean = data;
        // A null bean leaves the card as it was, and each empty text or image field skips its
        // update, so a reused card keeps the earlier value for that field.
        if (itemBean != null) {
            if (!TextUtils.isEmpty(itemBean.shopLogo)) {
                ImageFetcher.load(shopLogoView, itemBean.shopLogo);
            }
            if (!TextUtils.isEmpty(itemBean.itemPic)) {
                ImageFetcher.load(itemImageView, itemBean.itemPic);
            }
            if (!TextUtils.isEmpty(itemBean.shopName)) {
                shopNameView.setText(itemBean.shopName);
            }
            if (!TextUtils.isEmpty(itemBean.itemName)) {
                itemNameView.setText(itemBean.itemName);
            }
            String formatPrice = itemBean.getFormatItemPrice();
            String formatOriginalPrice = itemBean.getFormatItemOriginalPrice();
            if (!TextUtils.isEmpty(formatPrice)) {
                priceView.setVisibility(VISIBLE);
                priceView.setText("");
                priceView.append(getContext().getString(R.string.wdb_rmb));
                // stripTrailingZeros trims the decimals, so 12.50 becomes 12.5 and 12.00 becomes
                // 12, and toPlainString keeps 100 from printing as 1E+2. A string BigDecimal
                // cannot parse throws NumberFormatException.
                priceView.append(new BigDecimal(formatPrice).stripTrailingZeros().toPlainString());
            } else {
                priceView.setVisibility(GONE);
            }
            // The original price is hidden when it equals the price as text; the check runs before
            // trimming, so 12.00 and 12.0 count as different and both are shown.
            if (!TextUtils.isEmpty(formatOriginalPrice) && !TextUtils.equals(formatPrice, formatOriginalPrice)) {
                originalPriceView.setText("");
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
                spanBuilder.append(getContext().getString(R.string.wdb_rmb)).append(
                    new BigDecimal(formatOriginalPrice).stripTrailingZeros().toPlainString());
                spanBuilder.setSpan(strikethroughSpan, 0, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalPriceView.setText(spanBuilder);
                originalPriceView.setVisibility(VISIBLE);
            } else {
                originalPriceView.setVisibility(GONE);
            }
            // Page type 29 shows how many joined the group; every other type shows a fixed
            // sale-price label on a different background.
            if (pageType == 29) {
                itemProView.setText(itemBean.joinedCount + "人拼团");
                itemProView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.wdb_feed_sale_group_bg));
            } else {
                itemProView.setText("促销价");
                itemProView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.wdb_feed_sale_single_bg));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_logo:
            case R.id.shop_area:
            case R.id.item_area:
                openDetail();
                break;
        }
    }

    /**
     * Logs the tap with shop id, item id and source type. For page type 30 it opens goods detail
     * with the item and shop ids, adding adsk and actionId when params exist; otherwise it opens
     * the group URL, or does nothing when that is empty. wdutParams is read for the event before
     * its null check, so it must be set for any tap.
     */
    private void openDetail() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("shopId", itemBean.shopId);
        map.put("itemId", itemBean.itemId);
        map.put("from", String.valueOf(wdutParams.sourceType));
        if (pageType == 30) {
        }
        WDUT.commitClickEvent("find_item_more", map);
        if (pageType == 30) {
            // 跳详情
            Map<String, String> detail_map = new HashMap<>();
            detail_map.put("product_id", itemBean.itemId);
            detail_map.put("shopId", itemBean.shopId);
            if (wdutParams != null) {
                detail_map.put("adsk", wdutParams.adsk);
                detail_map.put("actionId", wdutParams.actionId);
            }
            WDBRoute.goodsDetail(context, detail_map);
        } else {
            if (!TextUtils.isEmpty(itemBean.groupUrl)) {
                HybridRouter.open(context, itemBean.groupUrl);
            }
        }

    }
}
