package com.qualator.lib.webview.external;

import com.qualator.lib.webview.util.ParamInfo;

/**
 * Receives the page statistics a web view records.
 */
public interface IUTInterceptor {
    void trace(ParamInfo paramInfo);
}
