package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import android.content.DialogInterface;

/**
 * The order's loading dialog cancelled: its answer is no longer awaited.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
    private final LifeServiceBaseTemplate template;

    CancelListener(LifeServiceBaseTemplate template) {
        this.template = template;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        template.categoryPresenter.cancelSubmit();
    }
}
