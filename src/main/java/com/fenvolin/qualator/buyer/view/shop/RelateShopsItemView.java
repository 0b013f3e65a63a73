/*
 * Shows one related shop with logo, cover image, name and favourites count. initViews hooks the
 * logo, the cover and the wdb_price_area view to this object's onClick, which sends all three to
 * openShopDetail. That method opens the shop detail page and commits a shop_other click event, but
 * only when a bound shop has an id.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.shop.RelateShopBean;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 相关商店item
 */
public class RelateShopsItemView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private WdImageView backgroundView;
    private WdImageView logoView;
    private TextView nameView;
    private TextView watchNumView;
    private int position = 0;
    private RelateShopBean shop;

    public RelateShopsItemView(Context context, int position) {
        super(context);

        this.context = context;
        this.position = position;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(this.context).inflate(R.layout.wdb_relate_shops_item, this, true);

        backgroundView = findViewById(R.id.shop_background);
        logoView = findViewById(R.id.shop_logo);
        nameView = findViewById(R.id.shop_name);
        watchNumView = findViewById(R.id.watch_num);

        backgroundView.setOnClickListener(this);
        logoView.setOnClickListener(this);
        findViewById(R.id.wdb_price_area).setOnClickListener(this);
    }

    public void setData(RelateShopBean shop) {

        this.shop = shop;
        // A null shop leaves the previous images and texts in place; for a non-null shop the count
        // text is always written with the "人收藏" suffix.
        if (this.shop != null) {
            ImageFetcher.load(this.logoView, this.shop.logo);
            ImageFetcher.load(this.backgroundView, this.shop.frontCover);
            nameView.setText(this.shop.shopName);
            watchNumView.setText(this.shop.getFormatNum() + "人收藏");
        }
    }

    @Override
    public void onClick(View view) {
        // Only these three ids open the shop; the root view has no listener of its own, so taps
        // elsewhere on the item are not handled here.
        switch (view.getId()) {
            case R.id.shop_logo:
            case R.id.wdb_price_area:
            case R.id.shop_background:
                openShopDetail();
                break;
        }
    }

    /**
     * 打开店铺详情
     */
    private void openShopDetail() {
        // Both navigation and the event need a bound shop with a non-empty id, so a missing id
        // does nothing at all.
        if (this.shop != null && !TextUtils.isEmpty(shop.shopId)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("shop_id", this.shop.shopId);

            WDBRoute.shopDetail(this.context, params);

            Map<String, String> utMap = new HashMap<String, String>();
            utMap.put("shopId", shop.shopId);
            // spoor is copied as is; a null value is kept, since HashMap allows null values.
            utMap.put("spoor", shop.spoor);

            WDUT.commitClickEvent("shop_other", utMap);
        }
    }
}
