package com.jalnelix.android.lib.wdaccount.response;

public class AlipayAuthResult {
}
