package com.jalnelix.android.wdb.homepage.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;

/**
 * The feed helpers of the homepage lists: those of the follow feed, plus counts, times and text
 * measuring under the names these lists use.
 */
public class CommonUtil extends FollowCommonUtil {

    /**
     * A like or comment count as shown, the way formatCount writes it.
     */
    public static String formatNumber(long count) {
        return formatCount(count);
    }

    /**
     * How long ago the time was, seen from now, the way formatRelativeTime writes it.
     */
    public static String formatTime(long now, long time) {
        return formatRelativeTime(now, time);
    }

    /**
     * Lays the text out as the view would at the given width, to count its lines.
     */
    public static Layout createLayout(CharSequence text, TextView view, int width) {
        CharSequence content = text == null ? "" : text;
        return new StaticLayout(content, view.getPaint(), Math.max(0, width), Layout.Alignment.ALIGN_NORMAL,
                view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding());
    }
}
