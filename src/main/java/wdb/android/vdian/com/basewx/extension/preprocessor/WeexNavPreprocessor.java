package wdb.android.vdian.com.basewx.extension.preprocessor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;

/**
 * Sends Weex page links (path ending in .wx.html, or carrying wx-path) to the Weex page
 * activity; navigation goes on with the intent pointed there.
 */
public class WeexNavPreprocessor implements Nav.NavPreprocessor {
    static final String WEEX_ACTIVITY = "com.fenvolin.qualator.buyer.weex.WDBDefaultWeexActivity";

    static boolean isWeexUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String path = uri.getPath();
        if (path != null && path.endsWith(".wx.html")) {
            return true;
        }
        try {
            return uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("wx-path"));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean beforeNavTo(Intent intent) {
        if (intent == null || intent.getComponent() != null || !isWeexUri(intent.getData())) {
            return true;
        }
        intent.setClassName(Globals.getApplication().getPackageName(), WEEX_ACTIVITY);
        return true;
    }
}
