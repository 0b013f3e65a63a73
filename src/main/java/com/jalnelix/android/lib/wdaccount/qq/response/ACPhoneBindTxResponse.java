package com.jalnelix.android.lib.wdaccount.qq.response;

public class ACPhoneBindTxResponse {
}
