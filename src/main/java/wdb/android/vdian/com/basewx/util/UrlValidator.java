package wdb.android.vdian.com.basewx.util;

import com.qualator.lib.webview.util.WDUrlCheck;

/**
 * A Weex page may load only from the app's trusted domains.
 */
public class UrlValidator {
    public static boolean isValidUrl(String url) {
        return url != null && !url.isEmpty() && WDUrlCheck.isTrustUrl(url);
    }
}
