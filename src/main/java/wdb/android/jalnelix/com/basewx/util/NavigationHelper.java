package wdb.android.jalnelix.com.basewx.util;

import android.content.Context;

/**
 * Weex page links: built from a title and a bundle path, opened through the app's routes.
 */
public class NavigationHelper {
    public static String buildUrl(String title, String path) {
        return WeexNavUtil.toUrl(title, path);
    }

    public static boolean open(Context context, String url) {
        return WeexNavUtil.toUri(context, url, null);
    }
}
