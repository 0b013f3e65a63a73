package com.jalnelix.android.lib.wdaccount.utils;

import java.util.ArrayList;
import java.util.List;

import melrelor.model.Country;

/**
 * The country list that the country picker shows, shared with the page that fills it.
 */
public class CountryDataHolder {

    public static final List<Country> countries = new ArrayList<>();

    private CountryDataHolder() {
    }
}
