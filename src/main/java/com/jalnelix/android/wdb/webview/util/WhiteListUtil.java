/*
 * Checks whether a URL exactly equals the single string FileUtil stores under is_glory_url. An
 * empty URL or an empty stored value gives false.
 */
package com.jalnelix.android.wdb.webview.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.util.FileUtil;

public class WhiteListUtil {

    public static boolean isInWhiteList(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final String gloryUrl = FileUtil.loadString(context, "is_glory_url");
        return !TextUtils.isEmpty(gloryUrl) && TextUtils.equals(gloryUrl, url);
    }
}
