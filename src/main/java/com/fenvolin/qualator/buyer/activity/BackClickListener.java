package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.view.View;

/**
 * The back button of a page: closes the page it was made for (each page's onBack only finishes it).
 */
public class BackClickListener implements View.OnClickListener {
    private final Activity target;

    public BackClickListener(Activity target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.finish();
    }
}
