package com.fenvolin.qualator.buyer.pay;

import android.app.Activity;

import com.fenvolin.qualator.buyer.model.pay.PayInfoResult;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

/**
 * Shows the paid order's receiver on the pay result page while the page is alive; a failed request
 * leaves the receiver lines empty.
 */
class PayInfoCallback extends ThorLifecycleCallback<PayInfoResult> {
    private final PayResultActivity page;

    PayInfoCallback(Activity owner, PayResultActivity page) {
        super(owner);
        this.page = page;
    }

    @Override
    public void onSuccessWithLifecycle(ThorStatus status, PayInfoResult result) {
        if (result == null) {
            return;
        }
        page.receiverName = result.receiverName;
        page.receiverPhone = result.receiverPhone;
        page.receiverAddress = result.receiverAddress;
        page.showReceiverInfo();
    }

    @Override
    public void onFailureWithLifecycle(ThorException e) {
        PayResultActivity.logger2.error("get pay info error", e);
    }
}
