/*
 * Draws one commodity tile: an image, a name without line breaks, a pair of prices, and a
 * promotion tag chosen by the feed's frontType. Clicking it logs a tracking event and opens the
 * goods detail page for the item's id. bind is the full path, used by FeedAttCommodityLayout.
 * setData is a reduced form that always uses one fixed tag and sets no click. The price text comes
 * from FollowPriceUtil.setPointPrice, which also receives the point price, the goods point and the
 * item's point-price flag.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.DiscountAndUpdateFeedFlowBeanVap;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FollowPriceUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * feed卡片中相关商品图片列表的商品展示
 */
public class FeedAttCommodityView extends RelativeLayout {

    /**
     * These fields are filled once in initViews from the inflated layout, and every bind writes
     * into them.
     */
    private WdImageView image;
    private TextView price;
    private TextView originalPrice;
    private TextView nameText;
    private TextView proTag;
    private TextView pointProTag;

    public FeedAttCommodityView(Context context) {
        super(context);
        initViews(context);
    }

    public FeedAttCommodityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_follow_feed_att_item, this);
        image = findViewById(R.id.item_img);
        price = findViewById(R.id.wdb_price);
        originalPrice = findViewById(R.id.wdb_original_price);
        nameText = findViewById(R.id.item_name);
        proTag = findViewById(R.id.item_pro);
        pointProTag = findViewById(R.id.item_point_pro);
    }

    /**
     * A null bean returns at once and keeps the earlier content and click listener. vap must be
     * non-null. Empty image or name clear the previous ones, so a reused view does not keep them.
     */
    public void bind(final FollowCommodityBean bean, final DiscountAndUpdateFeedFlowBeanVap vap) {
        if (bean == null) {
            return;
        }
        // frontType is read once here, and it selects the tag shown at the end of bind.
        int frontType = vap.frontType;
        if (!TextUtils.isEmpty(bean.getImgUrl())) {
            image.load(bean.getImgUrl());
        } else {
            image.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(bean.itemName)) {
            // The name is trimmed first and then has its newlines dropped: " A\nB " becomes "A\nB"
            // and then "AB".
            String itemName = bean.itemName.trim();
            itemName = itemName.replace("\n", "");
            nameText.setText(itemName);
        } else {
            nameText.setText("");
        }
        // The rmb string is passed along with the normal and original price, the point price, the
        // goods point and the point-price flag. This tile therefore never formats a price itself.
        FollowPriceUtil.setPointPrice(price, originalPrice, bean.getItemPriceFormat(), bean.getItemOriginalPriceFormat(),
                bean.getPointPriceFormat(), bean.getGoodsPoint(), getContext().getString(R.string.wdb_follow_rmb), bean.checkIsPointPrice());

        // Each bind replaces the previous listener. The new one captures bean and vap, so a click
        // always reports the item most recently bound.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WDUT.commitClickEvent("feedcard_pic_item", FeedTrackParams.buildFeedParams(vap, bean.itemId));
                openGoodsDetail(bean);
            }
        });


        // Tag by frontType: 42 shows the item's maxJoinCount followed by a fixed suffix, and 40
        // and 6 show fixed labels. Only 6 can also show the point tag, and only when the item is a
        // point-price item. Any other value hides both tags.
        if (frontType == 42) {
            proTag.setText(bean.maxJoinCount + "人团");
            proTag.setVisibility(VISIBLE);
            pointProTag.setVisibility(GONE);
        } else if (frontType == 40) {
            proTag.setText("折扣价");
            proTag.setVisibility(VISIBLE);
            pointProTag.setVisibility(GONE);
        } else if (frontType == 6) {
            proTag.setText("上新");
            proTag.setVisibility(VISIBLE);
            if (bean.checkIsPointPrice()) {
                pointProTag.setVisibility(VISIBLE);
            } else {
                pointProTag.setVisibility(GONE);
            }
        } else {
            proTag.setVisibility(GONE);
            pointProTag.setVisibility(GONE);
        }
    }

    /**
     * Same display rules as bind with frontType 6, but no click listener is set, and an empty
     * image or name keeps the previous one.
     */
    public void setData(FollowCommodityBean bean) {
        if (bean == null) {
            return;
        }
        if (!TextUtils.isEmpty(bean.getImgUrl())) {
            image.load(bean.getImgUrl());
        }
        if (!TextUtils.isEmpty(bean.itemName)) {
            String itemName = bean.itemName.trim();
            itemName = itemName.replace("\n", "");
            nameText.setText(itemName);
        }
        FollowPriceUtil.setPointPrice(price, originalPrice, bean.getItemPriceFormat(), bean.getItemOriginalPriceFormat(),
                bean.getPointPriceFormat(), bean.getGoodsPoint(), getContext().getString(R.string.wdb_follow_rmb), bean.checkIsPointPrice());

        // The tag is always the fixed label; unlike bind, no frontType is consulted.
        proTag.setText("上新");
        proTag.setVisibility(VISIBLE);
        if (bean.checkIsPointPrice()) {
            pointProTag.setVisibility(VISIBLE);
        } else {
            pointProTag.setVisibility(GONE);
        }
    }

    //跳转至商品详情页
    private void openGoodsDetail(FollowCommodityBean bean) {
        // The item id is passed as product_id to the goods-detail route.
        Map<String, String> params = new HashMap<>();
        params.put("product_id", bean.itemId);
        WDBRoute.goodsDetail(getContext(), params);
    }
}
