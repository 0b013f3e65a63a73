package com.fenvolin.qualator.buyer.fragment;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The "OK" of the login error dialog: the dialog closes and the password field is cleared for
 * the user to type it again.
 */
final class ErrorDialogListener implements View.OnClickListener {

    private final WeakReference<MainAccountSetFragment> fragmentRef;

    ErrorDialogListener(MainAccountSetFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onClick(View v) {
        MainAccountSetFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.clearView != null) {
            fragment.clearView.performClick();
        }
    }
}
