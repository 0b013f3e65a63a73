package com.jalnelix.android.wdb.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.order.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * One good of an order waiting for the buyer's comment: picture, title and its buttons.
 */
public class EvaluatedOrderView extends LinearLayout {
    public WdImageView itemImage;
    public TextView titleView;
    public LinearLayout buttonContainer;

    public EvaluatedOrderView(Context context) {
        this(context, null);
    }

    public EvaluatedOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.wdb_order_view_evaluated_order, this, true);
        itemImage = findViewById(R.id.wdb_order_evaluated_image);
        titleView = findViewById(R.id.wdb_order_evaluated_title);
        buttonContainer = findViewById(R.id.wdb_order_evaluated_buttons);
    }
}
