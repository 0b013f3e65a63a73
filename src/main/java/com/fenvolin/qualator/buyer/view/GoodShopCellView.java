/*
 * Fills one shop cell with a logo, name, optional description, place name, distance, and up to
 * three preview pictures from a TradingAreaShopBean. The constructors inflate the layout and look
 * up the child views once. setShopInfo can then be called again for each bean, because every field
 * is shown or hidden explicitly. The number of pictures picks the discount view's layout policy,
 * width ratio and scale before the pictures are loaded into fixed slots.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.FeedFlowPicInfo;
import com.fenvolin.qualator.buyer.model.trading.TradingAreaShopBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.WeiShopUpdateDiscountView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class GoodShopCellView extends RelativeLayout {
    private WdImageView logoView;
    private TextView nameView;
    private TextView descView;
    private TextView distanceView;
    private TextView locationView;
    private WeiShopUpdateDiscountView discountView;
    /**
     * Holds exactly three picture slots, one per layout id below, which is why no more than three
     * pictures are ever loaded.
     */
    private UpdateDiscountItem[] discountItems = new UpdateDiscountItem[3];

    public GoodShopCellView(Context context) {
        super(context);
        initViews();
    }

    public GoodShopCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The layout must be inflated into this view before findViewById can return any of the
        // children looked up below.
        inflate(getContext(), R.layout.wdb_good_weishop_cell, this);
        setBackgroundResource(R.color.wdb_white);
        discountView = findViewById(R.id.wdb_update_discount_view);
        discountItems[0] = (UpdateDiscountItem) findViewById(R.id.wdb_shop_pic_one);
        discountItems[1] = (UpdateDiscountItem) findViewById(R.id.wdb_shop_pic_two);
        discountItems[2] = (UpdateDiscountItem) findViewById(R.id.wdb_shop_pic_three);
        logoView = findViewById(R.id.wdb_shop_logo);
        nameView = findViewById(R.id.wdb_shop_name);
        descView = findViewById(R.id.wdb_shop_desc);
        locationView = findViewById(R.id.wdb_shop_loc);
        distanceView = findViewById(R.id.wdb_shop_distance);
        discountView.setGap(2);
    }

    /**
     * A null bean leaves the cell showing whatever it showed before, because nothing is reset on
     * that early return.
     */
    public void setShopInfo(TradingAreaShopBean shopBean) {
        if (shopBean == null) {
            return;
        }
        // The same pixel size is used for width and height, so the logo is requested as a square.
        int logoSize = AppUtil.getAppContext().getResources().getDimensionPixelSize(R.dimen.wdb_discover_trading_area_shop_logo_size);
        ImageFetcher.loadImage(logoView, shopBean.shopLogo, logoSize, logoSize);
        nameView.setText(shopBean.shopName);
        if (!TextUtils.isEmpty(shopBean.description)) {
            descView.setVisibility(VISIBLE);
            descView.setText(shopBean.description);
        } else {
            descView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(shopBean.placeName)) {
            locationView.setVisibility(VISIBLE);
            locationView.setText(shopBean.placeName);
        } else {
            // Clearing the text as well as hiding the view means a reused cell cannot briefly show
            // the previous shop's place.
            locationView.setText("");
            locationView.setVisibility(GONE);
        }
        if (shopBean.shopDistance> 0) {
            if (distanceView.getVisibility() != View.VISIBLE) {
                distanceView.setVisibility(View.VISIBLE);
            }
            // With a place name present the distance stands alone; without one it gets the "距您 "
            // prefix so the line still reads on its own.
            if(!TextUtils.isEmpty(shopBean.placeName)) {
                distanceView.setText(AppUtil.getDistance(shopBean.shopDistance));
            }else {
                distanceView.setText("距您 " + AppUtil.getDistance(shopBean.shopDistance));
            }
        } else {
            if (distanceView.getVisibility() != View.GONE) {
                distanceView.setVisibility(View.GONE);
            }
        }
        // discountItems is set by its field initializer and never reassigned here, so this block
        // runs for every non-null bean.
        if (discountItems != null) {
            if (discountView.getVisibility() != View.VISIBLE) {
                discountView.setVisibility(View.VISIBLE);
            }
            List<String> pics = shopBean.pics;
            if (pics != null && pics.size() > 0) {
                int count = pics.size();
                // The full picture count is passed, even when it is above three.
                discountView.setSize(count);
                WeiShopUpdateDiscountView.Policy policy = WeiShopUpdateDiscountView.Policy.THREEGOODSHOP;

                // Counts above three are clamped, so 5 pictures use the three-picture case; a
                // count of zero never gets here because of the size check above.
                switch (count > 3 ? 3 : count) {
                    case 1:
                        policy = WeiShopUpdateDiscountView.Policy.ONEGOODSHOP;
                        discountView.setWidthRatio(1.0f);
                        discountView.setScale(0.5f);
                        break;

                    case 2:
                        policy = WeiShopUpdateDiscountView.Policy.TWOGOODSHOP;
                        // 0.5 / 0.75 gives a width ratio of about 0.667, while the three-picture
                        // case gives 0.35 / 0.5 = 0.7.
                        discountView.setWidthRatio(0.5f / 0.75f);
                        discountView.setScale(0.5f);
                        break;
                    case 3:
                        policy = WeiShopUpdateDiscountView.Policy.THREEGOODSHOP;
                        discountView.setWidthRatio(0.35f / 0.5f);
                        discountView.setScale(0.5f);
                        break;
                }

                discountView.setPolicy(policy);
                // Stops at the smaller of count and 3, so 2 pictures fill slots 0 and 1, and 5
                // pictures fill slots 0 to 2.
                for (int i = 0; i < count; i++) {
                    if (i == 3) break;
                    FeedFlowPicInfo picInfo = new FeedFlowPicInfo();
                    picInfo.ratio = 0.6f;
                    picInfo.url = pics.get(i);
                    // Passes the slot index together with the URL, so each item knows its
                    // position.
                    discountItems[i].loadImage(picInfo.url, i);
                }
            } else {
                // With no pictures the whole discount area is hidden rather than left with stale
                // images.
                if (discountView.getVisibility() != View.GONE) {
                    discountView.setVisibility(View.GONE);
                }
            }
        }
    }

}
