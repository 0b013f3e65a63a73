package com.fenvolin.qualator.buyer.activity;

import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;

/**
 * The chat page's titlebar action: opens the seller's shop.
 */
class IMChartActionListener implements View.OnClickListener {

    private final IMChartActivity activity;

    IMChartActionListener(IMChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String shopId = activity.userId;
        if (TextUtils.isEmpty(shopId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>(1);
        params.put("shop_id", shopId);
        WDBRoute.shopDetail(activity, params);
        HashMap<String, String> event = new HashMap<>(1);
        event.put("shopId", shopId);
        WDUT.commitClickEvent("msg_detail_shop", event);
    }
}
