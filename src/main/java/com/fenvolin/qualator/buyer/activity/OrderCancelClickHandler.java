package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The manicure detail's call button (call_service): opens the dialer. No file gives the service's
 * number, so the dialer opens empty; ACTION_DIAL places no call by itself.
 */
class OrderCancelClickHandler implements View.OnClickListener {

    private final ManicureProductActivity activity;

    OrderCancelClickHandler(ManicureProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
