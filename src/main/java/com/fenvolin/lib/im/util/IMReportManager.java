package com.fenvolin.lib.im.util;

import android.app.Activity;
import android.content.Context;

import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.extension.ExtensionConfigManager;
import com.fenvolin.lib.im.extension.IMReportAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天模块的打点：拼好事件号、点位 id、页面与参数，交给 ExtensionConfigManager 的 IMReportAdapter
 */
public class IMReportManager {

    /**
     * 打点用的页面名
     */
    public enum IMReportInnerConstantPage {
        RECENT_CONTACT_MAIN("im_recent_contact"),
        IM_CHAT_DETAIL("im_chat_detail"),
        IM_CHAT_OTHER("im_chat_other");

        private final String value;

        IMReportInnerConstantPage(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 链路追踪参数，随消息发送日志一起报
     */
    public static class TraceParams {
        public final long startTime = System.currentTimeMillis();
    }

    private static final String EVENT_CLICK = "2101";
    private static final String EVENT_SHOW = "2201";
    private static final String EVENT_INNER = "3059";
    private static final String EVENT_BACKGROUND = "19999";

    private static final IMReportManager sInstance = new IMReportManager();

    public static IMReportManager getInstance() {
        return sInstance;
    }

    public String getClickEventID() {
        return EVENT_CLICK;
    }

    public String getShowEventID() {
        return EVENT_SHOW;
    }

    public String getInnerEventID() {
        return EVENT_INNER;
    }

    /**
     * 单聊 "single"、群聊 "group"，其它 "other"
     */
    public String getReportChatType(int chatType) {
        if (chatType == 0) {
            return "single";
        }
        if (chatType == 1) {
            return "group";
        }
        return "other";
    }

    private Context context() {
        return IMHelper.getInstance().getAppContext();
    }

    private void report(String eventId, String id, String page, Map<String, ?> params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    map.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        map.put("event_id", eventId);
        if (id != null) {
            map.put("id", id);
            if (!map.containsKey("title")) {
                map.put("title", id);
            }
        }
        if (page != null) {
            map.put("page", page);
        }
        IMReportAdapter reporter = ExtensionConfigManager.getInstance().getIMReporter();
        if (reporter != null) {
            try {
                reporter.doReportWithNormalEvent(context(), map);
            } catch (Exception e) {
                ImLog.warn("report " + id + " failed", e);
            }
        }
    }

    public void simpleReport(String eventId, String id, String page, Map<String, ?> params) {
        report(eventId, id, page, params);
    }

    public void simpleReport(String eventId, String id, String page) {
        report(eventId, id, page, null);
    }

    public void simpleReportWithoutPage(String eventId, String id) {
        report(eventId, id, null, null);
    }

    public void simpleReportWithoutPage(String eventId, String id, Map<String, ?> params) {
        report(eventId, id, null, params);
    }

    public void simpleReportWithType(String eventId, String id, int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        report(eventId, id, null, params);
    }

    public void simpleReportWithChatType(String eventId, String id, Map<String, ?> params, int chatType) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (params != null) {
            map.putAll(params);
        }
        map.put("type", getReportChatType(chatType));
        report(eventId, id, null, map);
    }

    public void simpleGroupReportWithoutPage(String eventId, String id, long groupId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupId);
        report(eventId, id, null, params);
    }

    public void simpleReportClick(Activity activity, String id, Map<String, ?> params) {
        report(EVENT_CLICK, id, IMReportInnerConstantPage.IM_CHAT_DETAIL.getValue(), params);
    }

    public void simpleReportShow(Activity activity, String id) {
        report(EVENT_SHOW, id, IMReportInnerConstantPage.IM_CHAT_DETAIL.getValue(), null);
    }

    /**
     * 模块内部事件，走 IMReportAdapter.innerReport
     */
    public void sendIMInnerReport(String id, String title, Map<String, ?> params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    map.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        map.put("id", id);
        map.put("title", title);
        IMReportAdapter reporter = ExtensionConfigManager.getInstance().getIMReporter();
        if (reporter != null) {
            reporter.innerReport(context(), map);
        }
    }

    /**
     * 后台事件：第一个值为点位 id，其余依次记为 arg1、arg2……
     */
    /** 后台事件，参数按键值原样上报 */
    public void sendBackgroundEventReport(String id, Map<String, ?> params) {
        report(EVENT_BACKGROUND, id, null, params);
    }

    public void sendBackgroundEventReport(String id, String... args) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                params.put("arg" + (i + 1), args[i]);
            }
        }
        report(EVENT_BACKGROUND, id, null, params);
    }
}
