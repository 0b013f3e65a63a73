package com.fenvolin.qualator.buyer.activity;

import android.view.MotionEvent;
import android.view.View;

/** Gives the quick-buy web view the focus when it is touched, so that the page's form fields take input. */
final class QuickBuyTouchListener implements View.OnTouchListener {

    private final QuickBuyActivity page;

    QuickBuyTouchListener(QuickBuyActivity page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
            v.requestFocus();
        }
        return false;
    }
}
