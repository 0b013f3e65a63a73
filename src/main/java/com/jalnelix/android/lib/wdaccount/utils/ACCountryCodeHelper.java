package com.jalnelix.android.lib.wdaccount.utils;

public class ACCountryCodeHelper {
}
