package com.jalnelix.android.wdb.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.order.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * One good of an order card: picture, title, sku, price, quantity and its tags; the holders fill
 * the views directly.
 */
public class CommodityView extends LinearLayout {
    public WdImageView imageView;
    public TextView titleView;
    public TextView skuView;
    public TextView skuTitleView;
    public TextView specView;
    public TextView descView;
    public TextView priceView;
    public TextView originalPriceView;
    public TextView priceDescView;
    public TextView quantityView;
    public TextView integralView;
    public TextView tipView;
    public LinearLayout iconContainer;
    public View periodContainer;
    public TextView periodQuantityView;
    public TextView deliveryTimeView;

    public CommodityView(Context context) {
        this(context, null);
    }

    public CommodityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wdb_order_view_commodity, this, true);
        imageView = findViewById(R.id.wdb_order_commodity_image);
        titleView = findViewById(R.id.wdb_order_commodity_title);
        skuView = findViewById(R.id.wdb_order_commodity_sku);
        skuTitleView = skuView;
        specView = findViewById(R.id.wdb_order_commodity_spec);
        descView = findViewById(R.id.wdb_order_commodity_desc);
        priceView = findViewById(R.id.wdb_order_commodity_price);
        originalPriceView = findViewById(R.id.wdb_order_commodity_original_price);
        priceDescView = findViewById(R.id.wdb_order_commodity_price_desc);
        quantityView = findViewById(R.id.wdb_order_commodity_quantity);
        integralView = findViewById(R.id.wdb_order_commodity_integral);
        tipView = findViewById(R.id.wdb_order_commodity_tip);
        iconContainer = findViewById(R.id.wdb_order_commodity_icons);
        periodContainer = findViewById(R.id.wdb_order_commodity_period);
        periodQuantityView = findViewById(R.id.wdb_order_commodity_period_quantity);
        deliveryTimeView = findViewById(R.id.wdb_order_commodity_delivery_time);
    }

    /**
     * A price description replaces the plain price line when shown.
     */
    public void showPriceDesc(boolean show) {
        priceDescView.setVisibility(show ? VISIBLE : GONE);
        priceView.setVisibility(show ? GONE : VISIBLE);
    }
}
