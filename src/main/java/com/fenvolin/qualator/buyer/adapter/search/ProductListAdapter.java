package com.fenvolin.qualator.buyer.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The goods a search in one shop found, a row each (picture, name, price); a row opens its goods.
 */
public class ProductListAdapter extends BaseAdapter {

    private final Context context;
    private final List<SearchItemDO> items = new ArrayList<>();
    private String keyword;

    public ProductListAdapter(Context context) {
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setItems(List<SearchItemDO> items) {
        this.items.clear();
        addItems(items);
    }

    public void addItems(List<SearchItemDO> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<SearchItemDO> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchItemDO getItem(int position) {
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
        final SearchItemDO item = items.get(position);
        ((WdImageView) convertView.findViewById(R.id.item_img)).showImgWithUri(item.getItemMainPic());
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.getItemName());
        ((TextView) convertView.findViewById(R.id.item_price)).setText("¥" + item.getItemPriceFormat());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> param = new HashMap<>();
                param.put("product_id", item.getItemId());
                param.put("keyword", keyword);
                WDBRoute.goodsDetail(context, param);
            }
        });
        return convertView;
    }
}
