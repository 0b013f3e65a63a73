package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/**
 * The clear button of the older place picker empties its keyword.
 */
public class ClearClickListener implements View.OnClickListener {

    private final SeachAddressActivity picker;

    public ClearClickListener(SeachAddressActivity picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        picker.editSearch.setText("");
    }
}
