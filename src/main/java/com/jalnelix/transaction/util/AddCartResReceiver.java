package com.jalnelix.transaction.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.transaction.util.nav.AddCartNavProcessor;

/**
 * Tells the cart page that an item was added to the cart elsewhere, so that it reloads.
 */
public class AddCartResReceiver extends BroadcastReceiver {

    public interface CartAddListener {
        void addCart();
    }

    private final CartAddListener listener;

    public AddCartResReceiver(CartAddListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !AddCartNavProcessor.ACTION_ADD_CART.equals(intent.getAction())) {
            return;
        }
        if (intent.getBooleanExtra(AddCartNavProcessor.ACTION_ADD_CART_RESULT, false) && listener != null) {
            listener.addCart();
        }
    }
}
