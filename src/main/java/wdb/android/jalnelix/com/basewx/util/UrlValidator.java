package wdb.android.jalnelix.com.basewx.util;

/**
 * A Weex page may load only from the app's trusted domains.
 */
public class UrlValidator {
    public static boolean isValidUrl(String url) {
        return wdb.android.vdian.com.basewx.util.UrlValidator.isValidUrl(url);
    }
}
