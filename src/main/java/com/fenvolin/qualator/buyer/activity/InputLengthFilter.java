package com.fenvolin.qualator.buyer.activity;

import android.text.InputFilter;

/**
 * Keeps the older place picker's keyword to MAX_LENGTH characters.
 */
public class InputLengthFilter extends InputFilter.LengthFilter {

    public static final int MAX_LENGTH = 30;

    public InputLengthFilter(SeachAddressActivity picker) {
        super(MAX_LENGTH);
    }
}
