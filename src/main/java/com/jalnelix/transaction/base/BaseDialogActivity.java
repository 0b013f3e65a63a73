/*
 * Sizes a dialog-like activity's content to 70% of the window height on every resume. On pause it
 * turns off the transition animation.
 */
package com.jalnelix.transaction.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolin.compat.permission.FontBaseActivity;
import com.jalnelix.transaction.util.TransactionUtil;

/**
 * BaseDialogActivity
 *
 */
public class BaseDialogActivity extends FontBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        applyContentHeight();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    protected void applyContentHeight() {
        int winHeight = TransactionUtil.getWindowHeight(this);
        // Multiplying before dividing keeps integer precision: a 2000 px window gives 1400 px.
        int height = winHeight * 70 / 100;
        View root = findViewById(android.R.id.content);
        ViewGroup vgRoot = (ViewGroup) root;
        vgRoot = (ViewGroup) vgRoot.getChildAt(0);
        // The first content child must exist and carry FrameLayout.LayoutParams, or this cast
        // fails.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vgRoot.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            vgRoot.setLayoutParams(lp);
        }
    }

}
