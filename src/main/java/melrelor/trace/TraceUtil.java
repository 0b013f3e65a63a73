/*
 * Sends analytics events through WDUT and joins strings. trackEvent tags the event with WDUT's
 * current page and passes it to trackEventOnPage. That method builds a TraceInfo, attaches args
 * only when they are non-empty, logs them when BPluginDebugUtil.isDebug() is true, and commits the
 * event.
 */
package melrelor.trace;

import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.List;

public class TraceUtil {
    public static void trackEvent(int eventId, HashMap<String, String> args) {
        // UT打点
        trackEventOnPage(eventId, args, WDUT.getCurPage());
    }

    public static void trackEventOnPage(int eventId, HashMap<String, String> args, String page) {
        // UT打点
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(eventId).setPage(page);
        if (args != null && !args.isEmpty()) {
            builder.setArgs(args);
        }
        if (BPluginDebugUtil.isDebug()) {
            Log.i("exposure", String.valueOf(args));
        }
        WDUT.commitEvent(builder);
    }

    /**
     * A null or empty list gives "", and an empty separator becomes "_". For example, ["a","b"]
     * with "," gives "a,b", and with "" gives "a_b".
     */
    public static String joinWithSeparator(List<String> strList, String separator) {
        StringBuilder sb = new StringBuilder();
        if (strList == null || strList.isEmpty()) {
            return "";
        } else {
            if (TextUtils.isEmpty(separator)) {
                separator = "_";
            }

            for (String name : strList) {
                sb.append(name).append(separator);
            }
            // Drops the separator left after the last element.
            sb.setLength(sb.length() - separator.length());
            return sb.toString();
        }
    }

    public static class PushConstants2 {
        public static final int PUSH_TYPE_2200 = 2200;
        public static final int PUSH_TYPE_2201 = 2201;

        public static final String PUSH_TYPE_KEY = "pushType";
    }
}
