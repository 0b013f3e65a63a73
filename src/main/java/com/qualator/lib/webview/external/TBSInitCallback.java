package com.qualator.lib.webview.external;

/**
 * Result of the web core set-up.
 */
public interface TBSInitCallback {
    void onCoreInitFinished();

    void onViewInitFinished(boolean success);
}
