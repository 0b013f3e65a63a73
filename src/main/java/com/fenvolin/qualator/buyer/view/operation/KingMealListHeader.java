/*
 * Header of the meal list. It inflates a picture, a name and a description on a white background
 * and hands these views out through the KingMealListHeaderView getters, so whoever fills the
 * header sets the content on them directly. It holds no data of its own.
 */
package com.fenvolin.qualator.buyer.view.operation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.view.commodity.CommodityDescriptionView;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 王牌菜式列表界面header
 */
public class KingMealListHeader extends LinearLayout implements KingMealListHeaderView {

    private WdImageView picView;
    private TextView nameView;
    private CommodityDescriptionView descView;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public KingMealListHeader(Context context) {
        super(context);
        initView(context);
    }

    public KingMealListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors run this, so the views exist before any getter is called.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.wdb_white);
        // The layout must be inflated before the three lookups below.
        View.inflate(context, R.layout.wdb_free_food_taste_header, this);
        descView = findViewById(R.id.wdb_operation_desc);
        nameView = findViewById(R.id.wdb_operation_name);
        picView = findViewById(R.id.wdb_operation_pic);
    }

    @Override
    public WdImageView getPicView() {
        return picView;
    }

    @Override
    public TextView getNameView() {
        return nameView;
    }

    @Override
    public CommodityDescriptionView getDescView() {
        return descView;
    }
}
