/*
 * Builds Weex page URLs and navigates to URIs through Nav, passing the referrer as a Bundle extra
 * named "referrer".
 */
package wdb.android.jalnelix.com.basewx.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;

public class WeexNavUtil {

    public static String toUrl(String title, String path) {
        // A null title or path becomes an empty string; values are appended as given.
        return ("http://host/weex.wx.html?wx-title=" + (title == null ? "" : title) + "&wx-path=" + (path == null ? "" : path));
    }

    public static boolean toUri(Context context, String uri, String referrer){
        // An empty string returns false without navigating.
        if (TextUtils.isEmpty(uri)) return false;
        return toUri(context, Uri.parse(uri), referrer);
    }

    public static boolean toUri( Context context, Uri uri,String referrer) {
        Bundle bundle = new Bundle();
        bundle.putString("referrer", referrer);
        return Nav.from(context).withExtras(bundle).toUri(uri);
    }

}
