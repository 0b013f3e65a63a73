package com.jalnelix.android.lib.wdaccount.weibo.response;

public class ACPhoneBindWeiboResponse {
}
