/*
 * Builds tracing events for the current page or a given page and commits them through WDUT. It
 * also converts JSON objects into string maps that can serve as event arguments.
 */
package melrelor.shop3;

import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ExposureTracker {
    public static class PushKey {
        public final static String PUSH_TYPE_KEY = "pushType";
        public final static int PUSH_TYPE_2200 = 2200;
        public final static int PUSH_TYPE_2201 = 2201;
    }

    public static void trackEvent(int eventId, HashMap<String, String> args) {
        // Uses whatever page WDUT reports as current at call time.
        trackEventOnPage(eventId, args, WDUT.getCurPage());
    }

    public static void trackEventOnPage(int eventId, HashMap<String, String> args, String page) {
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(eventId)
                .setPage(page);

        // Null or empty argument maps are left off the builder rather than set.
        if (args != null && !args.isEmpty()) {
            builder.setArgs(args);
        }
        if (BPluginDebugUtil.isDebug()) {
            // Debug builds also log the raw argument map, which prints as null when none was
            // given.
            Log.i("exposure", String.valueOf(args));
        }
        WDUT.commitEvent(builder);
    }

    public static HashMap<String, String> toMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            // Null input gives null, not an empty map.
            return null;
        }
        HashMap<String, String> map = new HashMap<>(jsonObject.length());
        try {
            Iterator<String> iterator = jsonObject.keys();
               while (iterator.hasNext()) {
                String key = iterator.next();
                // Any exception stops the loop, and the entries added before it are still
                // returned.
                map.put(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
        }
        return map;
    }
}
