package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.my.ui.adapter.ObjectListAdapter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

/**
 * The buyer's collected goods a post can link to: picture, name and price of each.
 */
public class CollectGoodsAdapter extends ObjectListAdapter<ProductInfo> {
    private final Context context;

    public CollectGoodsAdapter(Context context) {
        this.context = context;
    }

    public void setNewData(List<ProductInfo> data) {
        items.clear();
        addItems(data);
        notifyDataSetChanged();
    }

    public void addData(List<ProductInfo> data) {
        addItems(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wdb_select_goods_item, parent, false);
        }
        ProductInfo item = getItem(position);
        ((WdImageView) convertView.findViewById(R.id.goods_img)).load(item.itemMainPic);
        ((TextView) convertView.findViewById(R.id.goods_name)).setText(item.itemName);
        ((TextView) convertView.findViewById(R.id.goods_price)).setText("¥" + NumberParser.parseDivision(item.itemPrice, 100.0));
        return convertView;
    }
}
