package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;

/**
 * A theme's goods one to a row (the theme's one-column style).
 */
public class ProductThemeDefaultAdapter extends ProductThemeAdapter {

    public ProductThemeDefaultAdapter(Context context) {
        super(context);
    }

    @Override
    protected int columns() {
        return 1;
    }

    @Override
    protected View newRow(ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        LayoutInflater.from(context).inflate(R.layout.wdb_shop_commodity_item, row, true);
        return row;
    }
}
