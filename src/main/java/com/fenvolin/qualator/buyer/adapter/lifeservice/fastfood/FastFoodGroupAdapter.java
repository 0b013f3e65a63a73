package com.fenvolin.qualator.buyer.adapter.lifeservice.fastfood;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CommodityExpandableAdapter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;

/**
 * The fast food shop's goods rows: with the commodity's picture and the pieces sold.
 */
public class FastFoodGroupAdapter extends CommodityExpandableAdapter {

    public FastFoodGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ShopDetail.Commodity commodity = getChild(groupPosition, childPosition);
        View view = commodityRow(convertView, commodity);
        ImageView logo = view.findViewById(R.id.wdb_commodity_logo);
        if (!TextUtils.isEmpty(commodity.logo)) {
            ImageFetcher.load(logo, commodity.logo);
            logo.setVisibility(View.VISIBLE);
        }
        TextView soldCount = view.findViewById(R.id.wdb_text_sold_count);
        soldCount.setText(context.getString(R.string.fast_food_sold_count, commodity.soldCount));
        soldCount.setVisibility(View.VISIBLE);
        return view;
    }
}
