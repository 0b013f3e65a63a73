package com.jalnelix.androd.lib.toast;

/**
 * Holds the toast configuration and the callback that toast errors are reported to.
 */
public class ToastAssistant {
    private static volatile ToastAssistant sInstance;

    private final ToastConfig config = new ToastConfig();
    private volatile ToastReportCallback reportCallback;

    private ToastAssistant() {
    }

    public static ToastAssistant getInstance() {
        if (sInstance == null) {
            synchronized (ToastAssistant.class) {
                if (sInstance == null) {
                    sInstance = new ToastAssistant();
                }
            }
        }
        return sInstance;
    }

    public ToastConfig getConfig() {
        return config;
    }

    public void setReportCallBack(ToastReportCallback callback) {
        this.reportCallback = callback;
    }

    void report(Throwable throwable) {
        ToastReportCallback callback = reportCallback;
        if (callback != null) {
            callback.onError(throwable);
        }
    }
}
