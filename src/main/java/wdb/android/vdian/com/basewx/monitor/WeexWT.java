/*
 * Builds a tracking trace for Weex failures and commits it through WDUT. Render and JS exceptions
 * use fixed event ids 3210 and 3211 with fixed exception labels, while commit takes any id and
 * label. Empty strings and a null or empty error map are left off the trace rather than set.
 */
package wdb.android.vdian.com.basewx.monitor;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;

public class WeexWT {
    public static void commitRenderException(String pageName, String module, String action, HashMap error) {
        doCommitWeexEvent(3210, pageName, "WXRenderException", module, action, error);
    }

    public static void commitJSException(String pageName, String module, String action, HashMap error) {
        doCommitWeexEvent(3211, pageName, "WXJSException", module, action, error);
    }

    public static void commit(String pageName, int eventid, String exception, String module, String action, HashMap error) {
        doCommitWeexEvent(eventid, pageName, exception, module, action, error);
    }

    private static void doCommitWeexEvent(int eventid, String pageName, String exception, String module, String action, HashMap error) {
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
        if (!TextUtils.isEmpty(pageName)) {
            traceBuilder.setPage(pageName);
        }
        // The event id is set even when every text argument is empty.
        traceBuilder.setEventId(eventid);
        if (!TextUtils.isEmpty(exception)) {
            traceBuilder.setArg1(exception);
        }
        if (!TextUtils.isEmpty(module)) {
            traceBuilder.setArg2(module);
        }
        if (!TextUtils.isEmpty(action)) {
            traceBuilder.setArg3(action);
        }
        // A non-empty map becomes the trace's extra arguments.
        if (error != null && error.size() > 0) {
            traceBuilder.setArgs(error);
        }
        WDUT.commitEvent(traceBuilder);
    }
}
