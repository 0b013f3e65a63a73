// Stand-in for the X5 WebView SDK (com.tencent.smtt): hands on to android.webkit.WebChromeClient's custom view callback.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
