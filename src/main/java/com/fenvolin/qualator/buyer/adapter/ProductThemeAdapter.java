package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.ThemeProduct;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The goods of a theme, a row holding {@link #columns()} of them; when the theme has no more goods
 * and a next theme follows, a last row says the list has ended. Tapping a goods reports the theme
 * and its request id and opens the goods.
 */
public abstract class ProductThemeAdapter extends BaseAdapter {
    protected final Context context;
    private final List<ThemeProduct> products = new ArrayList<>();
    private String reqId;
    private String themeId;
    private boolean showEnd;

    public ProductThemeAdapter(Context context) {
        this.context = context;
    }

    /** Goods in one row. */
    protected abstract int columns();

    /** A new row view holding {@link #columns()} goods views. */
    protected abstract View newRow(ViewGroup parent);

    public void setData(String reqId, List<ThemeProduct> list, boolean showEnd, String themeId) {
        this.reqId = reqId;
        this.themeId = themeId;
        products.clear();
        addData(list, showEnd);
    }

    public void addData(List<ThemeProduct> list, boolean showEnd) {
        if (list != null) {
            products.addAll(list);
        }
        this.showEnd = showEnd;
        notifyDataSetChanged();
    }

    private int rowCount() {
        return (products.size() + columns() - 1) / columns();
    }

    @Override
    public int getCount() {
        return rowCount() + (showEnd ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < rowCount() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            TextView end = convertView != null ? (TextView) convertView : new TextView(context);
            end.setPadding(0, 30, 0, 30);
            end.setGravity(android.view.Gravity.CENTER);
            end.setText(R.string.no_data);
            return end;
        }
        View row = convertView != null ? convertView : newRow(parent);
        ViewGroup cells = (ViewGroup) row;
        for (int i = 0; i < columns(); i++) {
            View cell = cells.getChildAt(i);
            int index = position * columns() + i;
            if (index >= products.size()) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            bindProduct(cell, products.get(index));
        }
        return row;
    }

    private void bindProduct(View cell, final ThemeProduct product) {
        ((WdImageView) cell.findViewById(R.id.item_img)).showImgWithUri(product.pic);
        ((TextView) cell.findViewById(R.id.item_name)).setText(product.name);
        ((TextView) cell.findViewById(R.id.item_price)).setText("¥" + product.getItemPriceFormat());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> args = new HashMap<>();
                args.put("themeId", themeId);
                args.put("reqId", reqId);
                args.put("itemId", product.productId);
                WDUT.commitClickEvent("theme_item", args);
                NavHelper.openGoodsDetail(product.productId);
            }
        });
    }
}
