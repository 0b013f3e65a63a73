// Stand-in for the X5 WebView SDK (com.tencent.smtt): hands on to android.webkit.JsResult.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
