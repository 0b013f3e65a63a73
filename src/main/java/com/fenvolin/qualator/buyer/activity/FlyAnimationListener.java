package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an address of the address list: when the list was opened to pick an address, hands the
 * tapped one back to the caller as "picked_address" and closes the list.
 */
final class FlyAnimationListener implements AdapterView.OnItemClickListener {
    private final AddressManagerActivity activity;

    FlyAnimationListener(AddressManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.pickMode) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("picked_address", activity.adapter.getAddress(position));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
