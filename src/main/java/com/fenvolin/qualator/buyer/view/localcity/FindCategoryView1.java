/*
 * Lists the panel's categories as a vertical column of text rows, one inflated item per atom. Each
 * row shows the name, a shop-count line and either a distance or a fastest response time.
 * bindPanel rebuilds all rows on every call, and the two private formatters turn raw metres and
 * minutes into localized strings.
 */
package com.fenvolin.qualator.buyer.view.localcity;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.citypage.Atom;
import com.fenvolin.qualator.buyer.model.citypage.Panel;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.text.DecimalFormat;

public class FindCategoryView1 extends FindBaseView {
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FindCategoryView1(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {
        // Removes the side padding set by the base class so rows span the full width.
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void bindPanel(Panel panel) {
        if (this.getChildCount() > 0) {
            this.removeAllViews();
        }
        int size = panel.getList().size();
        for (int i = 0; i < size; i++) {
            View category = LayoutInflater.from(getContext()).inflate(R.layout.wdb_find_cate_text_item, null);
            TextView nameTextView = category.findViewById(R.id.find_cate_text_item_name);
            TextView descTextView = category.findViewById(R.id.find_cate_text_item_desc);
            TextView disTextView = category.findViewById(R.id.find_cate_text_item_distance);
            Atom atom = panel.getList().get(i);
            nameTextView.setText(atom.getName());
            // With no description only the shop count fills wdb_shop_count1; otherwise both go
            // into wdb_count_desc. The formatted string is parsed as HTML.
            if (TextUtils.isEmpty(atom.getDescription())) {
                descTextView.setText(Html.fromHtml(getContext().getString(R.string.wdb_shop_count1, atom.getShopCount())));
            } else {
                descTextView.setText(Html.fromHtml(getContext().getString(R.string.wdb_count_desc, atom.getShopCount(), atom.getDescription())));
            }
            // show the distance if known, otherwise the fastest response time
            if (atom.getDistance().intValue() > 0) {
                // The distance is truncated to whole metres before formatting. When neither value
                // is positive, the row keeps the text from the inflated layout.
                disTextView.setText(formatDistance((float) atom.getDistance().intValue()));
            } else if (atom.getRespMins().intValue() > 0) {
                disTextView.setText(formatTime(atom.getRespMins().intValue()));
            }
            category.setOnClickListener(new CategoryClickListener(this, atom, panel));
            addView(category);
        }
    }


    /**
     * Uses kilometres from 1000 m up, else metres, with one decimal from the 0.0 pattern before
     * AppUtil.subZeroAndDot. For 1500 the format gives 1.5 and the km string; for 800 it gives
     * 800.0 and the metre string.
     */
    private String formatDistance(float dis) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (dis >= 1000) {
            String disString = decimalFormat.format(dis / 1000);
            disString = AppUtil.subZeroAndDot(disString);
            return getContext().getString(R.string.wdb_nearest_distance_km, disString);
        } else {
            String disString = decimalFormat.format(dis);
            disString = AppUtil.subZeroAndDot(disString);
            return getContext().getString(R.string.wdb_nearest_distance_m, disString);
        }
    }

    /**
     * Returns null for zero or less. Under 60 minutes it uses the minute string; whole hours use
     * the hour string, as 120 gives 2; otherwise hours and remaining minutes, as 90 gives 1 and
     * 30.
     */
    private String formatTime(int fastTime) {
        if (fastTime <= 0) {
            return null;
        }
        if (fastTime < 60) {
            return getContext().getString(R.string.wdb_fastest_time_m, fastTime);
        } else {
            if (fastTime % 60 == 0) {
                return getContext().getString(R.string.wdb_fastest_time_h, (int) (fastTime / 60));
            } else {
                return getContext().getString(R.string.wdb_fastest_time_hm, (int) (fastTime / 60), fastTime % 60);
            }
        }
    }
}
