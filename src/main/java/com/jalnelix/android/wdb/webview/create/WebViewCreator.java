/*
 * Builds one web view of type T for a given Context.
 */
package com.jalnelix.android.wdb.webview.create;

import android.content.Context;

/**
 * 创建WebView实例的工厂
 */
public interface WebViewCreator<T> {
    T create(Context context);
}
