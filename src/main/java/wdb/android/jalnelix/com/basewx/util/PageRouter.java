package wdb.android.jalnelix.com.basewx.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;

/**
 * Opens a scanned or typed page link through the app's routes.
 */
public class PageRouter {
    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return Nav.from(context).toUri(url.trim());
    }
}
