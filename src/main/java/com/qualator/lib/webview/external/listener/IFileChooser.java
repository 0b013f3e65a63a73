package com.qualator.lib.webview.external.listener;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Chooses the files a page's file input asks for.
 */
public interface IFileChooser {
    void openFileChooser(ValueCallback<Uri> uploadMessage);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
