/*
 * Static entry points that check their inputs and hand the merge-pay and close-order flows to
 * their activity classes, plus the callback interfaces those flows report through. A null context,
 * or for close-order a null item list, makes the call return without opening anything.
 */
package com.jalnelix.android.wdb.order.dialog;

import android.content.Context;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;
import com.jalnelix.android.wdb.order.model.response.BuyerPayUrlResponse;

import java.util.List;

public class OrderDialogLauncher {

    public static void openMergePay(Context context, BuyerPayUrlResponse response, List<String> selectedOrderIds, MergePayCallback callback) {
        if (context == null) {
            return;
        }
        OrderMergePayActivity.show(context, response, selectedOrderIds, callback);
    }

    public static void openCloseOrder(Context context, List<BuyerOrderResponse.OrderButton.SelectItem> selectItems, OptionClickListener callback) {
        if (context == null || selectItems == null) {
            return;
        }
        OrderCloseActivity.show(context, selectItems, callback);
    }


    /**
     * Receives the key and value of the option the user picks.
     */
    public interface OptionClickListener {
        void onClick(String key, String value);
    }


    /**
     * Carries either the pay response with the chosen order ids or the request's exception.
     */
    public interface MergePayCallback {

        void onSuccess2(BuyerPayUrlResponse buyerPayUrlResponse, List<String> selectedOrderIds);

        void onFailure2(ThorException e);
    }
}
