package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Header card of a promoted shop (view type 116) with at most one good: the shop's logo, name and
 * reason, opening the shop.
 */
public class SingleShopCard extends LinearLayout {

    private final WdImageView logoView;
    private final TextView nameView;
    private final TextView reasonView;

    public SingleShopCard(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wdb_search_single_shop_card, this, true);
        logoView = findViewById(R.id.shop_logo);
        nameView = findViewById(R.id.shop_name);
        reasonView = findViewById(R.id.rec_reason);
    }

    public void setData(SearchItem searchItem) {
        if (searchItem == null || searchItem.shopInfo == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        final Shop shop = searchItem.shopInfo;
        logoView.load(shop.shopLogo);
        nameView.setText(shop.shopName);
        String reason = !TextUtils.isEmpty(searchItem.recommendReason) ? searchItem.recommendReason : shop.recommendReason;
        reasonView.setText(reason);
        reasonView.setVisibility(TextUtils.isEmpty(reason) ? GONE : VISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("shopId", shop.shopId);
                WDBRoute.shopDetail(getContext(), params);
            }
        });
    }
}
