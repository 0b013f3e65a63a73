package com.qualator.lib.webview.external.listener;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

/**
 * A load listener that also reads the page's console.
 */
public interface IConsoleLoadListener {
    boolean onConsoleMessage(ConsoleMessage consoleMessage);
}
