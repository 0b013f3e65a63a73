package com.fenvolin.qualator.buyer.view;

import android.view.View;

/**
 * A tap on the "more" row of the find page's nearby section tells the section's listener.
 */
class NearbyMoreClickListener implements View.OnClickListener {
    private final FindNearbyView view;

    NearbyMoreClickListener(FindNearbyView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.listener != null) {
            view.listener.onNearbyMoreClick();
        }
    }
}
