package com.fenvolin.qualator.buyer.dialog;

import android.view.Gravity;

/**
 * Once the body text is laid out: a single line is centred, longer text starts at the left.
 */
class BodyLayoutRunnable implements Runnable {

    private final CommonDialog dialog;

    BodyLayoutRunnable(CommonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.bodyView == null) {
            return;
        }
        int gravity = dialog.bodyView.getLineCount() > 1 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        dialog.bodyView.setGravity(gravity);
    }
}
