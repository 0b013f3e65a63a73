package com.fenvolin.lib.im.util;

import android.content.Context;

import com.fenvolin.lib.im.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 快捷回复的操作统计：点位取自 report_quickmsg_* 字符串，带上会话类型
 */
public class StatsTracker {

    private static void track(Context context, int idRes, int chatType) {
        if (context == null) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", IMReportManager.getInstance().getReportChatType(chatType));
        IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),
                context.getString(idRes), params);
    }

    public static void trackAddShortCut(Context context, int chatType) {
        track(context, R.string.report_quickmsg_add, chatType);
    }

    public static void trackDeleteShortCut(Context context, int chatType) {
        track(context, R.string.report_quickmsg_delete, chatType);
    }

    public static void trackEditShortCut(Context context, int chatType) {
        track(context, R.string.report_quickmsg_modify, chatType);
    }

    public static void trackSelectShortCut(Context context, int chatType) {
        track(context, R.string.report_quickmsg_click, chatType);
    }
}
