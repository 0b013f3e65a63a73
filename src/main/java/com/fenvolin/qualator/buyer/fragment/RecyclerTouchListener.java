package com.fenvolin.qualator.buyer.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the shop news list puts away the tip shown over it.
 */
class RecyclerTouchListener implements View.OnTouchListener {
    private final MineInfoListFragment fragment;

    RecyclerTouchListener(MineInfoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.hideTip();
        }
        return false;
    }
}
