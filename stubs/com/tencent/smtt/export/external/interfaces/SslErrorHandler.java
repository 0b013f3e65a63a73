// Stand-in for the X5 WebView SDK (com.tencent.smtt): hands on to android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
