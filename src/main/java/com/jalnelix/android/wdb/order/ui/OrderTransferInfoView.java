package com.jalnelix.android.wdb.order.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.detail.TransferInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The resell notice of an order's detail: logo, title and time; a tap opens the contact page.
 */
public class OrderTransferInfoView extends LinearLayout {
    private final WdImageView logoView;
    private final TextView titleView;
    private final TextView timeView;

    public OrderTransferInfoView(Context context) {
        this(context, null);
    }

    public OrderTransferInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.wdb_order_view_transfer_info, this, true);
        logoView = findViewById(R.id.wdb_order_transfer_logo);
        titleView = findViewById(R.id.wdb_order_transfer_title);
        timeView = findViewById(R.id.wdb_order_transfer_time);
    }

    public void setData(final TransferInfo info) {
        if (info == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        logoView.load(info.logo);
        titleView.setText(info.title);
        timeView.setText(info.timeDesc);
        timeView.setVisibility(TextUtils.isEmpty(info.timeDesc) ? GONE : VISIBLE);
        if (TextUtils.isEmpty(info.contactUrl)) {
            setOnClickListener(null);
        } else {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridClient.request(v.getContext(), info.contactUrl);
                }
            });
        }
    }
}
