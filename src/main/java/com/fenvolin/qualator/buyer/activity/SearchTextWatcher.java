package com.fenvolin.qualator.buyer.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Each change of the older place picker's keyword shows or hides its clear button and searches
 * again from the first page (the nearby places for an empty keyword).
 */
public class SearchTextWatcher implements TextWatcher {

    private final SeachAddressActivity picker;

    public SearchTextWatcher(SeachAddressActivity picker) {
        this.picker = picker;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        picker.ivClear.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        picker.onRetry();
    }
}
