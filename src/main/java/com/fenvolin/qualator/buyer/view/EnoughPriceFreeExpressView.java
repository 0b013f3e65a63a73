/*
 * A RelativeLayout that inflates the wdb_free_express_description layout into itself, looks up its
 * sign, description and expand/collapse views, and sends setText to the description view.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 满足包邮价控件
 */
public class EnoughPriceFreeExpressView extends RelativeLayout {
    private TextView freeExpressSignView;
    private TextView descriptionView;
    private ImageView expandCollapseSignView;
    /**
     * The STATE value starts at EXPAND.
     */
    private STATE state = STATE.EXPAND;
    private boolean expanded = false;

    public EnoughPriceFreeExpressView(Context context) {
        super(context);
        initViews();
    }

    public EnoughPriceFreeExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Only the description text changes; the sign views are left as they are.
     */
    public void setText(CharSequence text){
        descriptionView.setText(text);
    }

    private void initViews(){
        View.inflate(getContext(), com.fenvolin.qualator.buyer.R.layout.wdb_free_express_description, this);

        freeExpressSignView = findViewById(R.id.wdb_free_express_sign);
        descriptionView = findViewById(R.id.wdb_express_description);
        expandCollapseSignView = findViewById(R.id.wdb_expand_collapse_sign);
    }

    /**
     * The two display states that STATE can hold.
     */
    enum STATE {
        COLLAPSE, EXPAND;
    }
}
