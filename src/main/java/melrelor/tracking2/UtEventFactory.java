/*
 * Builds JSON strings for three event kinds with the EventReport builder: a general event with id
 * 2101, a timed event with id 2001 and an error event with id 1. Each fills in device info before
 * it serializes.
 */
package melrelor.tracking2;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.util.MapUtils;

import org.json.JSONObject;

import melrelor.analytics2.EventReport;
import melrelor.analytics2.PayloadModifier;

public class UtEventFactory {
    private UtEventFactory() {
    }

    public static String buildEvent(String page, String arg15, String arg25, String arg35, JSONObject args, String reserve1, String reserve2) {
        return EventReport.create().setEventId2(String.valueOf(2101)).setPage(String.valueOf(page)).setArg12(arg15).setArg22(arg25).setArg3(arg35).setArgs2(args).setReserve2(reserve2).setReserve1(reserve1).fillDeviceInfo().toJson();
    }

    public static String buildTimedEvent(String page, String arg15, String arg25, String arg35, JSONObject args, final long timestamp, String reserve1, String reserve2) {
        // Ends with report(modifier) instead of toJson. The modifier overwrites the common params'
        // localTimestamp with the given timestamp.
        return EventReport.create().setEventId2(String.valueOf(2001)).setPage(page).setArg12(arg15).setArg22(arg25).setArg3(arg35).setReserve2(reserve2).setArgs2(args).setReserve1(reserve1).fillDeviceInfo().report(new PayloadModifier() {
            @Override
            public void modify(EventReport.CommonParams wrapper) {
                wrapper.localTimestamp = String.valueOf(timestamp);
            }
        });
    }

    public static String buildErrorEvent(Throwable th, JSONObject args) {
        // A null throwable produces an empty string, and no event is built.
        if (th == null) {
            return "";
        }
        String message = th.getMessage();
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        // arg1 holds the message (empty when absent), arg2 the exception class name and arg3 the
        // stack trace. The page is fixed to "Page_UT".
        return EventReport.create().setEventId2(String.valueOf(1)).setArg12(message).setArg22(th.getClass().getName()).setArg3(MapUtils.getStackTraceString(th)).setArgs2(args).setPage("Page_UT").fillDeviceInfo().toJson();
    }
}
