package com.fenvolin.lib.push;

/**
 * Outcome of a token report.
 */
public interface IReportTokenCallback {
    void onReportTokenSuccess();

    void onReportTokenFail(String errorMsg);
}
