package com.jalnelix.android.wdb.follow.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.util.Collection;

/**
 * The comment lists' short names for FollowCommonUtil's helpers: login check, counts, relative
 * times, the hosting activity and emptiness checks.
 */
public final class FollowUtil {

    private FollowUtil() {
    }

    public static boolean checkLogin(Context context, Handler handler) {
        return FollowCommonUtil.checkLogin(context, handler);
    }

    public static String formatCount(long count) {
        return FollowCommonUtil.formatCount(count);
    }

    /**
     * How long before now the time was, as FollowCommonUtil.formatRelativeTime words it.
     */
    public static String formatTime(long now, long time) {
        return FollowCommonUtil.formatRelativeTime(time, now);
    }

    public static Activity getActivity(View view) {
        return FollowCommonUtil.getActivity(view);
    }

    public static Activity findActivity(View view) {
        return FollowCommonUtil.getActivity(view);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isEmpty(Object object) {
        return object == null;
    }
}
