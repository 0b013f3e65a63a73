/*
 * Groups tracking helpers around WDUT: it registers the two page-switch listeners, commits
 * exposure events and converts a JSONObject into a string map. It also holds a session data holder
 * and push constants. trackExposure only looks up the current page and delegates to
 * trackExposureOnPage, which builds and commits the event.
 */
package melrelor.tracking;

import android.util.Log;

import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 埋点相关工具类
 */
public class TrackingUtil {


    /**
     * 注册一些全局相关的监听
     */
    public static void registerPageListeners() {
        // Each call creates and adds two new listener instances, and PageSwitchFilter's
        // constructor also registers its config listener.
        WDUT.addPageSwitchListener(new PageSwitchFilter());
        WDUT.addPageSwitchListener(new H5PageTracker());
    }


    /**
     * 跟踪曝光数据
     */
    public static void trackExposure(final int eventId, final HashMap<String, String> map) {
        // The page is read from WDUT at call time, so it is whatever page WDUT considers current
        // when the exposure is reported.
        trackExposureOnPage(eventId, map, WDUT.getCurPage());
    }

    /**
     * 基于指定页面手动跟踪曝光数据
     */
    public static void trackExposureOnPage(final int eventId, final HashMap<String, String> map, final String page) {
        TraceInfo.TraceBuilder build = new TraceInfo.TraceBuilder().setEventId(eventId).setPage(page);
        // Args are attached only for a non-empty map, so a null or empty map commits the event
        // with page and id alone.
        if (map != null && !map.isEmpty()) {
            build.setArgs(map);
        }
        if (BPluginDebugUtil.isDebug()) {
            // String.valueOf logs "null" rather than throwing when the map is null.
            Log.i("exposure", String.valueOf(map));
        }
        WDUT.commitEvent(build);
    }

    /**
     * A plain mutable holder for session and request identifiers plus source, referrer and
     * channel. Its fields are public and are also exposed through accessors, with no validation.
     */
    public static class SessionExtras {

        public int type;
        public int level;
        public String sessionId;
        public String requestId;
        public boolean enabled;

        public String source;
        public String referrer;
        public String channel;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        /**
         * This overwrites any existing requestId with a new value from AppUtil.generatUUID.
         */
        public void generateRequestId() {
            setRequestId(AppUtil.generatUUID());
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getReferrer() {
            return referrer;
        }

        public void setReferrer(String referrer) {
            this.referrer = referrer;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

    }

    /**
     * 推送相关常量
     */
    public static class PushConstants2 {
        public static final int EVENT_CODE_2201 = 2201;
        public static final int EVENT_CODE_2200 = 2200;

        /**
         * 推送类型的key
         */
        public static final String PUSH_TYPE_KEY = "pushType";


    }

    public static HashMap<String, String> jsonToMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Iterator<String> keys = null;
        // The map is sized to the object's key count so it need not grow while filling.
        HashMap<String, String> map = new HashMap<String, String>(object.length());
        try {
            keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (Exception e) {
        }
        return map;
    }
}
