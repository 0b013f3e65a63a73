// Stand-in for the X5 WebView SDK (com.tencent.smtt): hands on to android.webkit.JsPromptResult.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
    void confirm(String result);
}
