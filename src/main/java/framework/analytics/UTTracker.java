/*
 * Static helpers around WDUT. init registers CpcPageFilter and H5PageSwitchListener as page-switch
 * listeners. trackExposure and trackEventWithPage build a trace event with an id, a page and
 * optional args, and commit it. jsonToMap flattens a JSON object into string pairs. The nested
 * classes hold push event constants and a plain event record with public fields and matching
 * accessors.
 */
package framework.analytics;

import android.util.Log;

import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.sugar.api.trace.MethodTrace;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class UTTracker {


    public static void init() {
        // The enter and exit trace calls bracket the listener registration with matching
        // arguments, so they should stay paired if the body changes.
        MethodTrace.onMethodEnter(5, 10, 3, "com.fenvolin.qualator.buyer.ut.UTUtil", "init", "()V");
        WDUT.addPageSwitchListener(new CpcPageFilter());
        WDUT.addPageSwitchListener(new H5PageSwitchListener());
        MethodTrace.onMethodExit(10, 3, "com.fenvolin.qualator.buyer.ut.UTUtil", "init", "()V");
    }

    public static void trackExposure(int eventId, HashMap<String, String> properties) {
        // Uses whatever page WDUT reports as current at the moment of the call.
        trackEventWithPage(eventId, properties, WDUT.getCurPage());
    }

    public static void trackEventWithPage(int eventId, HashMap<String, String> properties, String page) {
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder()
                .setEventId(eventId)
                .setPage(page);
        // Args are set only for a non-empty map. A null or empty map commits the event without
        // args.
        if (properties != null && !properties.isEmpty()) {
            traceBuilder.setArgs(properties);
        }
        if (BPluginDebugUtil.isDebug()) {
            // Only in debug builds, and it logs "null" when properties is null.
            Log.i("exposure", String.valueOf(properties));
        }
        WDUT.commitEvent(traceBuilder);
    }

    public static HashMap<String, String> jsonToMap(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        // Sized to the key count, so a fully copied object does not need to grow the map.
        HashMap<String, String> results = new HashMap<>(jsonObject.length());
        try {
            Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                // An exception ends the loop but keeps the entries copied so far, so a partial map
                // can be returned instead of null.
                results.put(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
        }
        return results;
    }

    /**
     * Event ids for push display and click, and the property key that carries the push type.
     */
    public static class PushConstants2 {
        /**
         * push展示事件id
         */
        public final static int PUSH_SHOW_EVENT_ID = 2200;
        /**
         * push点击事件id
         */
        public final static int PUSH_CLICK_EVENT_ID = 2201;
        /**
         * push类型
         */
        public final static String PUSH_TYPE = "pushType";
    }

    public static class EventRecord {
        /**
         * 事件id
         */
        public int eventId;
        /**
         * 事件时长
         */
        public int duration;
        /**
         * uuid，用于不同事件标识
         */
        public String uuid;
        /**
         * 事件所在页面
         */
        public String page;
        /**
         * 是否在前台
         */
        public boolean foreground;
        /**
         * 前置页面
         */
        public String referrer;
        /**
         * source属性
         */
        public String source;
        /**
         * 标题属性
         */
        public String title;

        public int getEventId() {
            return eventId;
        }

        public void setEventId(int eventId) {
            this.eventId = eventId;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        /**
         * Replaces uuid with a fresh value from AppUtil, so the record can be reused as a
         * different event.
         */
        public void refreshUuid() {
            setUuid(AppUtil.generatUUID());
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public boolean isForeground() {
            return foreground;
        }

        public void setForeground(boolean foreground) {
            this.foreground = foreground;
        }

        public String getReferrer() {
            return referrer;
        }

        public void setReferrer(String referrer) {
            this.referrer = referrer;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }
}
