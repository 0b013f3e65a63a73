package com.fenvolin.qualator.buyer.adapter;

import android.view.View;

import com.fenvolin.qualator.buyer.model.manicure.Manicurist;

/**
 * A row's manicurist details: its tag is the row's position; the listener is asked to show that
 * manicurist.
 */
class ManicuristInfoClickListener implements View.OnClickListener {

    private final ManicuristAdapter adapter;

    ManicuristInfoClickListener(ManicuristAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Manicurist manicurist = adapter.getEntry((Integer) v.getTag());
        if (manicurist != null && adapter.listener != null) {
            adapter.listener.onManicuristInfoClick(manicurist);
        }
    }
}
