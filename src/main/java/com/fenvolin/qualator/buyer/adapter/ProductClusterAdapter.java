package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.FeedBaseItem;
import com.fenvolin.qualator.buyer.util.PriceFormatUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The goods of a cluster, a row each (picture, name, price in yuan from cents); a row opens its goods.
 */
public class ProductClusterAdapter extends BaseAdapter {

    private final Context context;
    private final List<FeedBaseItem> items = new ArrayList<>();

    public ProductClusterAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FeedBaseItem> items) {
        this.items.clear();
        addItems(items);
    }

    public void addItems(List<FeedBaseItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FeedBaseItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wdb_search_item_in_shop_item, parent, false);
            convertView.findViewById(R.id.item_check).setVisibility(View.GONE);
        }
        final FeedBaseItem item = items.get(position);
        ((WdImageView) convertView.findViewById(R.id.item_img)).showImgWithUri(item.itemMainPic);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.itemName);
        ((TextView) convertView.findViewById(R.id.item_price)).setText("¥" + PriceFormatUtil.formatPrice(item.itemPrice, 100));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> param = new HashMap<>();
                param.put("product_id", item.itemId);
                WDBRoute.goodsDetail(context, param);
            }
        });
        return convertView;
    }
}
