/*
 * Row view for one price type, showing its description and value texts. bindPriceType picks one of
 * two styles: pink background, red text and a red arrow only when the type string is "2" and the
 * row is selected; a transparent background, grey text and a grey arrow otherwise, including a
 * selected row of any other type. Both branches set every colour and the arrow, so rebinding the
 * same view fully replaces the previous style.
 */
package com.jalnelix.transaction.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.PriceType;

public class PriceTypeView extends RelativeLayout {

    private TextView descView, valueView;

    public PriceTypeView(Context context) {
        this(context, null);
    }

    public PriceTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_item_view_pricetype, this, true);
        initViews();
    }

    private void initViews() {
        descView = (TextView) findViewById(R.id.pay_use);
        valueView = (TextView) findViewById(R.id.pay_value);
    }

    /**
     * Only desc is written as text; the value text view gets its colour here but no text.
     */
    public void bindPriceType(PriceType data, boolean isSelected) {
        descView.setText(data.desc);
        if ("2".equals(data.type) && isSelected) {
            setBackgroundColor(getResources().getColor(R.color.lib_transaction_pink));
            descView.setTextColor(getResources().getColor(R.color.lib_transaction_red_light));
            valueView.setTextColor(getResources().getColor(R.color.lib_transaction_red_light));
            Drawable rightArrow = getResources().getDrawable(R.drawable.lib_transaction_arrow_right_red);
            descView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrow, null);
        } else {
            setBackgroundColor(getResources().getColor(android.R.color.transparent));
            descView.setTextColor(Color.parseColor("#333333"));
            valueView.setTextColor(Color.parseColor("#333333"));
            Drawable rightArrow = getResources().getDrawable(R.drawable.lib_transaction_arrow_right_gray);
            descView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightArrow, null);
        }
    }
}
