package com.fenvolin.qualator.buyer.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of one shop category, a row each (picture, name, price), added page by page; a row
 * opens its goods.
 */
public class ShopProductAdapter extends BaseAdapter {

    private final Context context;
    private final List<WeiShopCommodityBean> items = new ArrayList<>();

    public ShopProductAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<WeiShopCommodityBean> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WeiShopCommodityBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wdb_shop_commodity_item, parent, false);
        }
        final WeiShopCommodityBean item = items.get(position);
        ((WdImageView) convertView.findViewById(R.id.item_img)).showImgWithUri(item.itemImg);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.itemName);
        ((TextView) convertView.findViewById(R.id.item_price)).setText("¥" + item.getItemPriceFormat());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavHelper.openGoodsDetail(item.itemId);
            }
        });
        return convertView;
    }
}
