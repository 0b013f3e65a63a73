package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.trading.ShoppingAreaShop;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The shops of a shopping area, page after page: logo, name, description and place of each;
 * tapping one opens the shop.
 */
public class AreaShopAdapter extends BaseAdapter {
    private final Context context;
    private final List<ShoppingAreaShop> shops = new ArrayList<>();

    public AreaShopAdapter(Context context) {
        this.context = context;
    }

    public void addShops(List<ShoppingAreaShop> list) {
        if (list != null) {
            shops.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public ShoppingAreaShop getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wdb_area_shop_item, parent, false);
        }
        final ShoppingAreaShop shop = getItem(position);
        ((WdImageView) convertView.findViewById(R.id.shop_logo)).showImgWithUri(shop.shopLogo);
        ((TextView) convertView.findViewById(R.id.shop_name)).setText(shop.shopName);
        ((TextView) convertView.findViewById(R.id.shop_desc)).setText(shop.shopDesc);
        ((TextView) convertView.findViewById(R.id.shop_location)).setText(shop.shopLocation);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavHelper.openShopDetail(shop.shopId);
            }
        });
        return convertView;
    }
}
