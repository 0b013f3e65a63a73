package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Header naming the brand's own shop for the keyword: logo, name and title; a tap opens the
 * shop (or its jumpUrl when one is given).
 */
public class SearchShopProtectView extends LinearLayout {

    private final WdImageView logoView;
    private final TextView nameView;
    private final TextView titleView;

    public SearchShopProtectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wdb_search_single_shop_card, this, true);
        logoView = findViewById(R.id.shop_logo);
        nameView = findViewById(R.id.shop_name);
        titleView = findViewById(R.id.rec_reason);
    }

    public void updateHead(final RespSearchItemResult.BrandProtectionView brand, final SearchFilterInfo filterInfo) {
        if (brand == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        logoView.load(brand.shopLogo);
        nameView.setText(brand.shopName);
        titleView.setText(brand.title);
        titleView.setVisibility(TextUtils.isEmpty(brand.title) ? GONE : VISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(brand.jumpUrl)) {
                    Nav.from(getContext()).toUri(brand.jumpUrl);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("shopId", brand.shopId);
                if (filterInfo != null && !TextUtils.isEmpty(filterInfo.keyword)) {
                    params.put("keyWord", filterInfo.keyword);
                }
                WDBRoute.shopDetail(getContext(), params);
            }
        });
    }
}
