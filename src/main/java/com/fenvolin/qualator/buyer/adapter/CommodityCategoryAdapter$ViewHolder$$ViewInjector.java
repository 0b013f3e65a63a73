/*
 * Binds the category name, the count badge and the row background to its holder by id, each one
 * required; reset clears the three fields.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.fenvolin.qualator.buyer.R;

public class CommodityCategoryAdapter$ViewHolder$$ViewInjector {

    /**
     * The cast on each lookup fixes the view type, so a layout with another view type at that id
     * fails here.
     */
    public static void inject(Finder finder, final CommodityCategoryAdapter$ViewHolder target, Object source) {
        target.textCategory = (TextView) finder.findRequiredView(source, R.id.text_category, "field 'textCategory'");
        target.textCount = (TextView) finder.findRequiredView(source, R.id.text_count, "field 'textCount'");
        target.categoryView = (RelativeLayout) finder.findRequiredView(source, R.id.category_view, "field 'categoryView'");
    }

    public static void reset(CommodityCategoryAdapter$ViewHolder target) {
        target.textCategory = null;
        target.textCount = null;
        target.categoryView = null;
    }
}
