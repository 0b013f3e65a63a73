package com.fenvolin.qualator.buyer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the order list on a login, a logout, a new order or an order's change of state.
 */
class MechanicProductListener extends BroadcastReceiver {
    private final OrderFragment fragment;

    MechanicProductListener(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getActivity() != null && fragment.getView() != null) {
            fragment.onRetry();
        }
    }
}
