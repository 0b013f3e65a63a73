package com.fenvolin.qualator.buyer.adapter;

import android.view.View;

import com.fenvolin.qualator.buyer.model.manicure.Manicurist;

/**
 * A row's selection mark: its tag is the row's position, which becomes the selected one; the
 * listener is told of that manicurist.
 */
class ManicuristSelectClickListener implements View.OnClickListener {

    private final ManicuristAdapter adapter;

    ManicuristSelectClickListener(ManicuristAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        Manicurist manicurist = adapter.getEntry(position);
        if (manicurist == null) {
            return;
        }
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
        if (adapter.listener != null) {
            adapter.listener.onManicuristSelected(manicurist);
        }
    }
}
