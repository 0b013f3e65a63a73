/*
 * Disables zoom and, on Lollipop or later, sets mixed-content mode 2, returning the same settings
 * object.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

import android.os.Build;

import com.tencent.smtt.sdk.WebSettings;
import com.qualator.lib.webview.external.IWebSettingsCallback;

public class SybeZaWebSettings implements IWebSettingsCallback {
    @Override
    public WebSettings updateSettings(WebSettings webSettings) {
        webSettings.setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 混合内容兼容模式
            webSettings.setMixedContentMode(2);
        }
        return webSettings;
    }
}
