/*
 * Builds a UserConfigBean from the string stored under "follow_user_config". If that string is
 * null or empty, it returns a bean reset to defaults. Otherwise it parses the string as JSON.
 */
package com.jalnelix.android.lib.media.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.media.data.UserConfigBean;

public class UserConfigLoader {

    public static UserConfigBean getUserConfig(Context ctx) {
        String content = FileUtil.loadString(ctx, "follow_user_config");
        if (TextUtils.isEmpty(content)) {
            UserConfigBean userConfigBean = new UserConfigBean();
            userConfigBean.resetToDefault();
            return userConfigBean;
        } else {
            // If parsing throws or returns null, a freshly constructed bean is returned, which,
            // unlike the empty-content branch, is not passed through resetToDefault.
            UserConfigBean userConfigBean = new UserConfigBean();
            try {
                UserConfigBean parsed = JsonUtils.fromJson(content, UserConfigBean.class);
                if (parsed != null) {
                    userConfigBean = parsed;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return userConfigBean;
        }
    }
}
