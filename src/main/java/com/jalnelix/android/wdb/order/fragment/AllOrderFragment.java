package com.jalnelix.android.wdb.order.fragment;

import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.fragment.base.BaseOrderFragment;
import com.jalnelix.android.wdb.order.model.request.BuyerOrderRequest;
import com.jalnelix.android.wdb.order.model.response.OpenPushResponse;

/**
 * All of the buyer's orders, whatever their status.
 */
public class AllOrderFragment extends BaseOrderFragment {
    public static AllOrderFragment newInstance() {
        return new AllOrderFragment();
    }

    @Override
    protected int getOrderType() {
        return BuyerOrderRequest.ALL;
    }

    @Override
    protected OpenPushResponse createOpenPushCard() {
        return new OpenPushResponse("4_1", "第一时间接收订单物流消息！");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wdb_order_fragment_all_order;
    }
}
