package com.jalnelix.androd.lib.toast;

/**
 * Receives the errors that showing a toast raised (they are caught, never thrown to the caller).
 */
public interface ToastReportCallback {
    void onError(Throwable throwable);
}
