// Stand-in for the X5 WebView SDK (com.tencent.smtt): the X5 core's extension handle (absent on the system core).
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
    void setWebViewClientExtension(IX5WebViewClientExtension extension);
}
