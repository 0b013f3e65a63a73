package com.qualator.lib.webview.external;

import com.tencent.smtt.sdk.WebSettings;

/**
 * Changes the settings of a web view as it is made.
 */
public interface IWebSettingsCallback {
    WebSettings updateSettings(WebSettings settings);
}
