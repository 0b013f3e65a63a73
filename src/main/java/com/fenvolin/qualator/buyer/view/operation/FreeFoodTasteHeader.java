/*
 * Vertical header holding an image, a title and a commodity description view. Both constructors
 * call initView, which inflates the layout and looks up those views, so the header works whether
 * it is built in code or from XML. The getters hand the three child views to callers through
 * FreeFoodTasteHeaderView.
 */
package com.fenvolin.qualator.buyer.view.operation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.view.commodity.CommodityDescriptionView;

public class FreeFoodTasteHeader extends LinearLayout implements FreeFoodTasteHeaderView {

    private SimpleDraweeView image;
    private TextView title;
    private CommodityDescriptionView description;

    public FreeFoodTasteHeader(Context context) {
        super(context);
        initView(context);
    }

    public FreeFoodTasteHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(2131230788);
        // The layout is inflated into this view, so the three lookups below search its new
        // children.
        View.inflate(context, 2130903195, this);
        description = findViewById(R.id.description);
        title = findViewById(2131296800);
        image = findViewById(R.id.image);
    }

    @Override
    public SimpleDraweeView getImage() {
        return image;
    }

    @Override
    public TextView getTitle() {
        return title;
    }

    @Override
    public CommodityDescriptionView getDescription() {
        return description;
    }
}
