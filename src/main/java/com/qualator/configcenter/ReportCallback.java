package com.qualator.configcenter;

/**
 * Receives errors from the config center, such as failures storing the version list.
 */
public interface ReportCallback {
    /**
     * 异常上报接口
     *
     * @param error 异常
     */
    void onError(Throwable error);
}
