/*
 * Checks a URL against one stored value, the "is_glory_url" preference, by exact string equality;
 * an empty URL or empty stored value gives false.
 */
package com.fenvolin.qualator.buyer.util;

import android.text.TextUtils;

public class WhiteListUtil {

    public static boolean isInWhiteList(String url) {
        boolean flag = false;

        if (!TextUtils.isEmpty(url)) {
            String gloryUrl = FileUtil.loadString(AppUtil.getAppContext(), "is_glory_url");

            if (!TextUtils.isEmpty(gloryUrl)) {
                if (TextUtils.equals(gloryUrl, url)) {
                    flag = true;
                }
            }
        }

        return flag;
    }
}
