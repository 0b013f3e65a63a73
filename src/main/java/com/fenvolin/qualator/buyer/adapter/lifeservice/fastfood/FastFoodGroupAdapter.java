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
import com.fenvolin.qualator.buyer.view.lifeservice.LifeServiceEventBus;

/**
 * The fast food shop's goods rows: picture, name, pieces sold, price, and an add button that puts
 * the commodity in the cart through LifeServiceEventBus.
 */
public class FastFoodGroupAdapter extends CommodityExpandableAdapter {

    public FastFoodGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(context, R.layout.fast_food_commodity_item, null);
        ShopDetail.Commodity commodity = getChild(groupPosition, childPosition);
        ImageView logo = (ImageView) view.findViewById(R.id.wdb_commodity_logo);
        if (!TextUtils.isEmpty(commodity.logo)) {
            ImageFetcher.load(logo, commodity.logo);
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.wdb_text_name)).setText(commodity.name);
        ((TextView) view.findViewById(R.id.wdb_text_sold_count)).setText(context.getString(R.string.fast_food_sold_count, commodity.soldCount));
        ((TextView) view.findViewById(R.id.wdb_text_price)).setText(context.getString(R.string.ec_price, String.valueOf(commodity.price)));
        View add = view.findViewById(R.id.fast_food_add);
        add.setTag(commodity);
        add.setOnClickListener(ADD_CLICK);
        return view;
    }

    private static final View.OnClickListener ADD_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LifeServiceEventBus.getInstance().postAddToCart(v);
        }
    };
}
