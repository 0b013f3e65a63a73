/*
 * Checks whether a URL's path ends in .flv, ignoring case and anything from the first '?' on. For
 * example, live/A.FLV?t=1 gives true.
 */
package melrelor.admin;

import java.util.Locale;

public final class FlvUrlUtils {

    private FlvUrlUtils() {
        // 工具类，禁止实例化
    }

    public static boolean isFlvUrl(String url) {
        if (url == null) {
            return false;
        }
        int queryIndex = url.indexOf('?');
        String path = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
        return path.toLowerCase(Locale.US).endsWith(".flv");
    }

    public static boolean isBothFlv(String origin, String flv) {
        // Both URLs must pass, so a null on either side gives false.
        return isFlvUrl(origin) && isFlvUrl(flv);
    }
}
