/*
 * Renders one recommended shop as a fixed-size card with a background image, a logo and a name,
 * and opens the shop owner's feed when the images or the price area are tapped. setData stores the
 * item that the click handler reads later, so taps before setData or after setData(null) do
 * nothing. Each tap commits a click tracking event with the shop id before routing by user id.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.FeedRecShopsBean;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class FollowShopRecCellView extends RelativeLayout implements View.OnClickListener {
    private WdImageView shopBackgroundView;
    private WdImageView shopLogoView;
    private TextView shopNameView;
    private FeedRecShopsBean.FeedRecShopsItem shopItem;
    private Context context;
    private WdutParams wdutParams;

    public FollowShopRecCellView(Context context, WdutParams wdutParams) {
        super(context);
        this.context = context;
        this.wdutParams = wdutParams;
        initView();
    }

    /**
     * Inflates the cell layout into this view itself, then sizes it to 155 by 173 dp, resizing
     * existing layout params if any are set and creating RelativeLayout params otherwise.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.wdb_follow_rec_shops_cell, this, true);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        final int widthPix = AppUtil.DensityUtil.dip2px(context, 155);
        final int heightPix = AppUtil.DensityUtil.dip2px(context, 173);
        if (null == params) {
            params = new RelativeLayout.LayoutParams(widthPix, heightPix);
        } else {
            params.width = widthPix;
            params.height = heightPix;
        }
        this.setLayoutParams(params);
        this.setBackgroundDrawable(getResources().getDrawable(R.drawable.single_tag_shadow));
        // Padding of 4 dp on every side insets the inflated content from the edge of the shadow
        // background.
        int padding = AppUtil.DensityUtil.dip2px(getContext(), 4);
        this.setPadding(padding, padding, padding, padding);
        shopBackgroundView = findViewById(R.id.shop_background);
        shopLogoView = findViewById(R.id.shop_logo);
        shopNameView = findViewById(R.id.shop_name);
        // All three listeners point at this view, so onClick tells the sources apart by id.
        shopBackgroundView.setOnClickListener(this);
        shopLogoView.setOnClickListener(this);
        findViewById(R.id.wdb_price_area).setOnClickListener(this);
    }

    public void setData(FeedRecShopsBean.FeedRecShopsItem item) {
        shopItem = item;
        // A null item clears the stored item but leaves the previous images and name showing.
        if (null != shopItem) {
            ImageFetcher.loadImage(shopLogoView, shopItem.shopLogo);
            ImageFetcher.loadImage(shopBackgroundView, shopItem.shopBgImgUrl);
            shopNameView.setText(shopItem.shopName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_logo:
            case R.id.shop_background:
            case R.id.wdb_price_area:
                openShopFeed();
                break;
        }
    }

    private void openShopFeed() {
        // Both the tracking event and the route are skipped when the user id is empty; the shop id
        // goes into the event as it is.
        if (shopItem != null && !TextUtils.isEmpty(shopItem.userId)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("shopId", shopItem.shopId);
            WDUT.commitClickEvent("follow_pop_shop", map);
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", shopItem.userId);
            WDBRoute.personFeedList(context, params);
        }
    }
}
