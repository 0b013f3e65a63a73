package com.fenvolin.qualator.buyer.router;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.check.IntentChecker;
import com.jalnelix.android.wdb.route.RouteUtils;

import java.net.URLDecoder;

/**
 * The older pages' link helpers: checks a start intent, decodes a link's parameter and opens the
 * link a page was started to reach.
 */
public final class ProductUrlUtil {

    private ProductUrlUtil() {
    }

    public static boolean isIntentValid(Intent intent) {
        return IntentChecker.isValid(intent);
    }

    /** A link parameter URL-decoded (UTF-8); a value that is not well encoded stays as it is. */
    public static String decodeParam(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** Opens the link in the intent's "url" extra, the page a login was asked for; false when none. */
    public static boolean openFromIntent(Activity activity, Intent intent) {
        String url = intent != null ? intent.getStringExtra("url") : null;
        return !TextUtils.isEmpty(url) && RouteUtils.route(activity, url);
    }
}
