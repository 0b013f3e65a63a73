package com.fenvolin.qualator.buyer.dialog.detailpage;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.vap.android.Status;

/**
 * The answer to the SKU dialog's add-to-cart request, while the dialog is still there: success closes
 * it, a failure shows the server's reason.
 */
class AddToCartCallback extends FragmentVapCallback<Object> {

    private final ProductSKUDialog dialog;

    AddToCartCallback(Fragment fragment, ProductSKUDialog dialog) {
        super(fragment);
        this.dialog = dialog;
    }

    @Override
    protected void onFragmentResponse(Object result) {
        dialog.onAddToCartSuccess(result);
    }

    @Override
    protected void onFragmentError(Status status) {
        String message = status == null ? null : status.getDescription();
        dialog.showMessage(message == null || message.isEmpty() ? "添加购物车失败" : message);
    }
}
