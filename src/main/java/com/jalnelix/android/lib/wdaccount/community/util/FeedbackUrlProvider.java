/*
 * Resolves the account feedback page URL from the "staticUrl" config group, falling back to a
 * built-in default.
 */
package com.jalnelix.android.lib.wdaccount.community.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.qualator.configcenter.ConfigCenter;

public class FeedbackUrlProvider {
    private static final String feedbackUrlKey = "account_feedback_url";

    private static final  String defaultFeedbackUrl = "https://static.example/feedback/2a802d85.html";

    public static String getFeedbackUrl(Context context) {
        JSONObject configSync = ConfigCenter.getInstance().getConfigSync(context, "staticUrl", JSONObject.class);
        // A missing config object, an absent key and an empty value all end up empty here, so the
        // check below sends each to the default.
        String feedbackUrl = configSync == null ? "" : configSync.getString(feedbackUrlKey);
        if (TextUtils.isEmpty(feedbackUrl)) {
            feedbackUrl = defaultFeedbackUrl;
        }
        return feedbackUrl;
    }
}
