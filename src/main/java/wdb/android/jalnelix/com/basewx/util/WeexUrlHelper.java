package wdb.android.jalnelix.com.basewx.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A Weex page link as the feeds give it: "//host/path" links get https, and the page's bundle is
 * the link's wx-path.
 */
public class WeexUrlHelper {

    /** The link with https before a scheme-less "//" link; "" for none. */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String trimmed = url.trim();
        return trimmed.startsWith("//") ? "https:" + trimmed : trimmed;
    }

    /** The link's wx-path, or null when it carries none. */
    public static String getWxPath(String url) {
        String normalized = normalizeUrl(url);
        if (normalized.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(normalized);
        return uri.isHierarchical() ? uri.getQueryParameter("wx-path") : null;
    }
}
