// Stand-in for the X5 WebView SDK (com.tencent.smtt): hands on to android.webkit.ConsoleMessage.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    enum MessageLevel {
        TIP, LOG, WARNING, ERROR, DEBUG
    }

    MessageLevel messageLevel();

    String message();

    String sourceId();

    int lineNumber();
}
