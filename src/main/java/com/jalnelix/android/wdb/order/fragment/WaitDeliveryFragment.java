package com.jalnelix.android.wdb.order.fragment;

import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.fragment.base.BaseOrderFragment;
import com.jalnelix.android.wdb.order.model.request.BuyerOrderRequest;
import com.jalnelix.android.wdb.order.model.response.OpenPushResponse;

/**
 * Paid orders that the seller has not shipped yet.
 */
public class WaitDeliveryFragment extends BaseOrderFragment {
    public static WaitDeliveryFragment newInstance() {
        return new WaitDeliveryFragment();
    }

    @Override
    protected int getOrderType() {
        return BuyerOrderRequest.UNDELIVERED;
    }

    @Override
    protected OpenPushResponse createOpenPushCard() {
        return new OpenPushResponse("4_3", "订单发货第一时间通知我！");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wdb_order_fragment_all_order;
    }
}
