package com.qualator.lib.webview.external.listener;

/**
 * Load listener told of history updates and console messages too.
 */
public interface ILoadListenerV2 extends ILoadListener, IConsoleLoadListener {
    void doUpdateVisitedHistory();
}
