package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;

/**
 * A theme's goods two to a row (the theme's two-column style).
 */
public class ProductThemeStyleOneAdapter extends ProductThemeAdapter {

    public ProductThemeStyleOneAdapter(Context context) {
        super(context);
    }

    @Override
    protected int columns() {
        return 2;
    }

    @Override
    protected View newRow(ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < 2; i++) {
            View cell = inflater.inflate(R.layout.wdb_shop_commodity_item, row, false);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }
}
