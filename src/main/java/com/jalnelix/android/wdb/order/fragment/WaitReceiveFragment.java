/*
 * Shows the buyer's orders that are waiting to be received. It reuses the base order fragment and
 * supplies only its own order type, layout, push-card text and a ConfirmOrderAdapter.
 */
package com.jalnelix.android.wdb.order.fragment;

import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.fragment.base.BaseOrderFragment;
import com.jalnelix.android.wdb.order.model.request.BuyerOrderRequest;
import com.jalnelix.android.wdb.order.model.response.OpenPushResponse;

import melrelor.order2.ConfirmOrderAdapter;
import melrelor.order2.OrderCardAdapter;

public class WaitReceiveFragment extends BaseOrderFragment {
    public static WaitReceiveFragment newInstance() {
        return new WaitReceiveFragment();
    }

    @Override
    protected int getOrderType() {
        return BuyerOrderRequest.UNACCEPTED;
    }

    @Override
    protected OpenPushResponse createOpenPushCard() {
        return new OpenPushResponse("4_4", "订单派送、签收第一时间通知我！");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wdb_order_fragment_all_order;
    }

    @Override
    protected OrderCardAdapter getAdapter() {
        // Created once on first use and then reused, so every getAdapter call returns the same
        // ConfirmOrderAdapter bound to recyclerView.
        if (adapter == null) {
            adapter = new ConfirmOrderAdapter(recyclerView);
        }
        return adapter;
    }
}
