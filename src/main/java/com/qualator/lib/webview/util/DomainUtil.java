package com.qualator.lib.webview.util;

/**
 * Whether a URL belongs to the domains the app trusts with its login.
 */
public class DomainUtil {
    public static boolean isTrustedUrl(String url) {
        return WDUrlCheck.isQualatorUrl(url);
    }
}
