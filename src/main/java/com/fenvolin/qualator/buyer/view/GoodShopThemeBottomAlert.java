/*
 * Builds a vertical bar with the bottom bar colour and padding from dimension resources, inflates
 * its layout into itself and keeps its two text views. setThemeData fills those views from a
 * GoodShopThemeBean, so it relies on init having run, which both constructors do.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.GoodShopThemeBean;

public class GoodShopThemeBottomAlert extends LinearLayout {

    private TextView mThemeName;
    private TextView mThemeDesc;

    public GoodShopThemeBottomAlert(Context context) {
        super(context);
        init(context);
    }

    public GoodShopThemeBottomAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.setBackgroundColor(getResources().getColor(R.color.wdb_bottom_bar_color));
        int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.wdb_good_shop_theme_bottom_alert_padding_left_right);
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.wdb_good_shop_theme_bottom_alert_padding_top_bottom);
        this.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        this.setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as the root attaches the layout's views directly to this bar, so the
        // lookups below find them as children.
        inflate(context, R.layout.wdb_good_shop_theme_bottom_alert, this);
        this.mThemeName = this.findViewById(R.id.wdb_theme_name);
        this.mThemeDesc = this.findViewById(R.id.wdb_theme_desc);
    }

    public void setThemeData(GoodShopThemeBean goodShopThemeBean){
        // A null bean leaves both views showing whatever they held before.
        if (goodShopThemeBean != null) {
            // Adding the resource text to a String turns it into a plain String, so any styling in
            // the resource is dropped; a null name is appended as the text "null".
            mThemeName.setText(getResources().getText(R.string.wdb_next_shop_theme) + goodShopThemeBean.name);
            mThemeDesc.setText(goodShopThemeBean.description);
        }
    }
}
