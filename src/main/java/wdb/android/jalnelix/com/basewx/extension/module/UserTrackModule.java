/*
 * Forwards user-tracking calls from Weex JavaScript to the analytics layer. H5 collection events
 * go to EventReporter unchanged, and click and generic events go to WDUT. commitEvent reads
 * optional string fields from a map into a TraceInfo builder and sets only the non-empty ones. The
 * calls share no state.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;

import wdb.android.jalnelix.com.basewx.util.EventReporter;

/**
 * @描述 用户轨迹相关的业务
 */

public class UserTrackModule extends WXModule {
    @JSMethod(uiThread = false)
    public void commitH5collectionEvent(HashMap param1, HashMap param2, HashMap param3) {
        EventReporter.commitH5collectionEvent(param1, param2, param3);
    }

    @WXModuleAnno(runOnUIThread = false)
    public void commitClick(String eventId, HashMap args) {
        // A null or empty eventId drops the click without any report. When args is null or empty,
        // the overload without args is used, so an empty map is never sent.
        if (!TextUtils.isEmpty(eventId)) {
            if (args != null && args.size() != 0) {
                WDUT.commitClickEvent(eventId, args);
            } else {
                WDUT.commitClickEvent(eventId);
            }
        }
    }

    @WXModuleAnno(runOnUIThread = false)
    public void commitEvent(int eventId, HashMap trackinfo, HashMap args) {
        String page = null;
        String arg1 = null;
        String arg2 = null;
        String arg3 = null;
        // A field is taken only when its value is a String. For example, {"page": 5} leaves page
        // null and is never converted, and a null trackinfo leaves all four fields null.
        if (trackinfo != null) {
            Object pageObj = trackinfo.get("page");
            if (pageObj instanceof String) {
                page = (String) pageObj;
            }
            Object arg1Obj = trackinfo.get("arg1");
            if (arg1Obj instanceof String) {
                arg1 = (String) arg1Obj;
            }
            Object arg2Obj = trackinfo.get("arg2");
            if (arg2Obj instanceof String) {
                arg2 = (String) arg2Obj;
            }
            Object arg3Obj = trackinfo.get("arg3");
            if (arg3Obj instanceof String) {
                arg3 = (String) arg3Obj;
            }
        }

        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
        builder.setEventId(eventId);
        // Null and empty strings are skipped, so the builder keeps its own value for any field
        // that is not set.
        if (!TextUtils.isEmpty(page)) {
            builder.setPage(page);
        }
        if (!TextUtils.isEmpty(arg1)) {
            builder.setArg1(arg1);
        }
        if (!TextUtils.isEmpty(arg2)) {
            builder.setArg2(arg2);
        }
        if (!TextUtils.isEmpty(arg3)) {
            builder.setArg3(arg3);
        }
        // An empty args map is treated like null and not attached to the event.
        if (args != null && args.size() != 0) {
            builder.setArgs(args);
        }
        WDUT.commitEvent(builder);
    }
}
