package com.fenvolin.qualator.buyer.adapter.lifeservice.conveniencestore;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CommodityExpandableAdapter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;

/**
 * The convenience store's goods rows: with the commodity's picture.
 */
public class ConvenienceGroupAdapter extends CommodityExpandableAdapter {

    public ConvenienceGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ShopDetail.Commodity commodity = getChild(groupPosition, childPosition);
        View view = commodityRow(convertView, commodity);
        if (!TextUtils.isEmpty(commodity.logo)) {
            ImageView logo = view.findViewById(R.id.wdb_commodity_logo);
            ImageFetcher.load(logo, commodity.logo);
            logo.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
