package com.fenvolin.qualator.buyer.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.fenvolin.qualator.buyer.R;

/**
 * Holds the name, count badge and background of one category row, filled by injection, plus the
 * adapter that createView passes in.
 */
class CommodityCategoryAdapter$ViewHolder {
    final CommodityCategoryAdapter adapter;
    @InjectView(R.id.text_category)
    TextView textCategory;
    @InjectView(R.id.text_count)
    TextView textCount;
    @InjectView(R.id.category_view)
    RelativeLayout categoryView;

    CommodityCategoryAdapter$ViewHolder(CommodityCategoryAdapter adapter) {
        this.adapter = adapter;
    }
}
