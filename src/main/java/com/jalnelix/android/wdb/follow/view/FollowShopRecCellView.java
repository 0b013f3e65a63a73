/*
 * Fixed-size card for one recommended shop. setData loads the logo, background image and name from
 * the item. A tap on the background, the logo or the price area commits a click event and opens
 * the person feed of the shop's user.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;
import com.fenvolin.qualator.buyer.model.feed.FeedRecShopsBean;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class FollowShopRecCellView extends RelativeLayout implements View.OnClickListener {
    private final Context context;
    private WdImageView shopLogo, shopBackground;
    private TextView shopName;
    private final WdutParams wdutParams;
    private FeedRecShopsBean.FeedRecShopsItem shopItem;

    public FollowShopRecCellView(Context context, WdutParams wdutParams) {
        super(context);
        this.context = context;
        this.wdutParams = wdutParams;
        initView();
    }

    /**
     * Right after construction getLayoutParams is null, so new params of 155 by 173dp are made.
     * Inside this class LayoutParams means RelativeLayout.LayoutParams.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.wdb_follow_rec_shops_cell, this, true);
        ViewGroup.LayoutParams params = getLayoutParams();
        int width = AppUtil.DensityUtil.dip2px(context, 155.0F);
        int height = AppUtil.DensityUtil.dip2px(context, 173.0F);
        if (params == null) {
            params = new LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
        // The shadow background is drawn behind content inset by 4dp of padding on every side.
        setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_follow_single_tag_shadow));
        int padding = AppUtil.DensityUtil.dip2px(getContext(), 4.0F);
        setPadding(padding, padding, padding, padding);
        shopBackground = (WdImageView) findViewById(R.id.shop_background);
        shopLogo = (WdImageView) findViewById(R.id.shop_logo);
        shopName = findViewById(R.id.shop_name);
        shopBackground.setOnClickListener(this);
        shopLogo.setOnClickListener(this);
        findViewById(R.id.wdb_price_area).setOnClickListener(this);
    }

    /**
     * A null item leaves the old images and name on screen but clears shopItem, so clicks then do
     * nothing.
     */
    public void setData(FeedRecShopsBean.FeedRecShopsItem item) {
        this.shopItem = item;
        if (item != null) {
            shopLogo.load(item.shopLogo);
            shopBackground.load(shopItem.shopBgImgUrl);
            shopName.setText(shopItem.shopName);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three tappable children lead to the same action.
        if (id == R.id.shop_background || id == R.id.shop_logo || id == R.id.wdb_price_area) {
            openPersonFeed();
        }
    }

    /**
     * Does nothing without a userId. The event records shopId, while the route is keyed by
     * user_id.
     */
    private void openPersonFeed() {
        if (shopItem == null) {
            return;
        }
        if (!TextUtils.isEmpty(shopItem.userId)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("shopId", shopItem.shopId);
            WDUT.commitClickEvent("follow_pop_shop", map);

            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", shopItem.userId);
            WDBRoute.personFeedList(context, params);
        }
    }
}
