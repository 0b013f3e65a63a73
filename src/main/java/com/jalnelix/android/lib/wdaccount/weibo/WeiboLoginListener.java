package com.jalnelix.android.lib.wdaccount.weibo;

public interface WeiboLoginListener {
}
