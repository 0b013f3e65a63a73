package com.fenvolin.lib.im.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天模块的事件打点，交给 IMReportManager
 */
public class EventTracker {

    private static final EventTracker sInstance = new EventTracker();

    public static EventTracker getInstance() {
        return sInstance;
    }

    /**
     * 事件号 eventId 下的点位 id
     */
    public void trackEvent(String eventId, String id) {
        IMReportManager.getInstance().simpleReportWithoutPage(eventId, id);
    }

    /**
     * 模块内部事件（如数据库出错），带一段说明
     */
    public void track(String name, String message) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("message", message);
        IMReportManager.getInstance().sendIMInnerReport(name, name, params);
    }
}
