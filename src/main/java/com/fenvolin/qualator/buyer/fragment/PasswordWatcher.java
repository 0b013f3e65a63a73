package com.fenvolin.qualator.buyer.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the login page's clear button while the password field holds text, and hides it when the
 * field is empty.
 */
final class PasswordWatcher implements TextWatcher {
    private final MainAccountSetFragment fragment;

    PasswordWatcher(MainAccountSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.clearView != null) {
            fragment.clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
