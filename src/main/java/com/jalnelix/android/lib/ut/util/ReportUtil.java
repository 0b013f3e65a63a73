/*
 * Builds analytics report events (crash, session end, page end, click and custom extension events)
 * by filling a ReportEvent with an event id and type-specific arguments, then adding shared
 * network, time, device and custom-value fields through putCommonsInfo. The crash builder does
 * this synchronously and returns the event. The other builders hand the event to a two-thread pool
 * and deliver the finished event to a ReportCallback on that pool thread. Map arguments are
 * flattened to comma-separated key=value text by getFormattedArgs, whose leading comma callers
 * either strip or keep when appending.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.KDEntityFetcher;
import com.jalnelix.android.lib.ut.callback.ReportCallback;
import com.jalnelix.android.lib.ut.bean.DeviceInfo;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.ReportEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UT事件打包
 */
public class ReportUtil {

    /**
     * Shared by every asynchronous builder; with two workers, events submitted back to back may
     * complete and reach their callbacks in either order.
     */
    private static final ExecutorService executor_ = Executors.newFixedThreadPool(2);

    private ReportUtil() {

    }

    /**
     * 构建崩溃事件
     *
     * @param context 上下文
     * @param t       捕获到的异常
     * @param args    参数
     * @return 崩溃事件
     */
    public static ReportEvent buildCrash(Context context, Throwable t, HashMap<String, String> args) {
        // Stays null, and null is returned, when either the context or the throwable is missing.
        ReportEvent event = null;
        if (context != null && t != null) {
            event = new ReportEvent();
            event.eventId = 1;
            // The message is hashed rather than sent as text, while the exception's simple class
            // name goes in arg2.
            event.arg1 = EncodeUtil.md5(t.getMessage());
            event.arg2 = t.getClass().getSimpleName();
            if (args != null && !args.isEmpty()) {
                event.arg3 = getFormattedArgs(args);
                // Drops the leading comma that getFormattedArgs puts before every pair, e.g.
                // ",a=1,b=2" becomes "a=1,b=2".
                event.arg3 = event.arg3.substring(1, event.arg3.length());
            }
            // Base64 stack trace, or empty when the cause chain holds an UnknownHostException.
            event.args = getStackTraceString(t);
            event.pageName = "Page_UT";
            // Runs on the caller's thread, unlike the other builders, so the event is complete on
            // return.
            event = putCommonsInfo(context, event);
        }
        return event;
    }

    /**
     * Asynchronous variant: fills the common fields on the executor and passes the same event
     * object to the callback, which also runs on a pool thread; with a null callback the fields
     * are still filled but nothing is delivered.
     */
    private static void putCommonsInfo(final Context context, final ReportEvent evenLog,
            final ReportCallback<ReportEvent> action) {

        executor_.submit(new Runnable() {
            @Override
            public void run() {
                ReportEvent result = putCommonsInfo(context, evenLog);
                if (action != null) {
                    action.onResult(result);
                }
            }
        });
    }

    private static ReportEvent putCommonsInfo(Context context, ReportEvent eventLog) {
        eventLog.access = NetworkUtil.getAccess(context); // Access
        eventLog.accessSubtype = NetworkUtil.getAccessSubtype(context); // AccessSubType
        eventLog.localIp = NetworkUtil.getLocalIpAddress();
        // Only fills a missing timestamp, so a start time set by the caller, as in buildPageEnd,
        // is kept.
        if (TextUtils.isEmpty(eventLog.timestamp)) {
            eventLog.timestamp = String.valueOf(System.currentTimeMillis());
        }

        DeviceInfo deviceInfo = KDEntityFetcher.fetchDeviceInfo(context);
        // With no device info, deviceId and deviceDetail are left as they were.
        if (deviceInfo != null) {
            eventLog.deviceId = deviceInfo.id;
            eventLog.deviceDetail = deviceInfo.detail;
        }
        // Reads the shared static customValues map; each entry becomes key=value followed by a
        // comma, e.g. {x=1,y=2} gives "x=1,y=2,".
        if (!KDEntityFetcher.customValues.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String k : KDEntityFetcher.customValues.keySet()) {
                builder.append(k).append("=").append(KDEntityFetcher.customValues.get(k)).append(",");
            }
            if (!TextUtils.isEmpty(eventLog.customValues)) {
                eventLog.customValues = eventLog.customValues + builder.toString();
            } else {
                // When the event has no custom values of its own, the trailing comma is cut,
                // giving "x=1,y=2"; existing values get the built text appended as is.
                eventLog.customValues = builder.toString().substring(0, builder.length() - 1);
            }
            WDUT.injectValueForReserve5(KDEntityFetcher.customValues);
        }
        return eventLog;
    }

    /**
     * 将异常堆栈转换为字符串
     *
     * @param e 异常
     * @return 异常堆栈字符串
     */
    public static String getStackTraceString(Throwable e) {
        // A null throwable yields an empty string.
        if (null != e) {
            Throwable throwable = e;
            // Walks the whole cause chain, so a host lookup failure wrapped inside another
            // exception also suppresses the trace.
            while (throwable != null) {
                if (throwable instanceof UnknownHostException) {
                    return "";
                }
                throwable = throwable.getCause();
            }
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            e.printStackTrace(pw);
            // Flushes before reading the writer so all printed text is in the buffer.
            pw.flush();
            return EncodeUtil.base64(writer.toString());
        }
        return "";
    }

    /**
     * 结束一个整体的session
     *
     * @param endTime 结束时间
     * @param event_  被结束的Event
     * @param key     页面名
     * @param dep     深度
     * @param action  回调动作
     */
    public static void endSession(Context context, long endTime, ReportEvent event_, String key, int dep,
            final ReportCallback<ReportEvent> action) {
        // Nothing is built or reported when the context or the ended event is null, so the
        // callback is not called.
        if (context != null && event_ != null) {
            ReportEvent event = new ReportEvent();
            event.eventId = 1010;
            event.id = event_.id;
            if (!TextUtils.isEmpty(event_.timestamp)) {
                // Duration is the end time minus the ended event's timestamp in milliseconds:
                // endTime 5000 with timestamp "2000" gives "3000". Without a timestamp, arg1 stays
                // unset.
                event.arg1 = String.valueOf(endTime - Long.parseLong(event_.timestamp)); // Duration
            }
            event.pageName = key;
            event.args = "dep=" + dep;
            putCommonsInfo(context, event, action);
        }
    }

    /**
     * 封装和格式化所有使用到的自定义参数信息
     */
    private static String getFormattedArgs(Map<String, String> map) {
        // Returns null for a null or empty map, and otherwise a string starting with a comma, e.g.
        // {a=1} gives ",a=1"; pair order follows the map's iteration order.
        String formattedArgs = null;
        if (map != null && !map.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.append(",").append(entry.getKey() + "=" + entry.getValue());
            }
            formattedArgs = builder.toString();
        }
        return formattedArgs;
    }

    /**
     * 构建页面结束事件
     *
     * @param action 回调动作
     */
    public static void buildPageEnd(Context context, String utl, String pageName, String id, int depth,
                                    long duration, Map<String, String> lastProperties, String pageUrl, long pageST,
                                    Map<String, String> pageProperties, ReportCallback<ReportEvent> action) {
        if (context != null) {
            ReportEvent logEvent = new ReportEvent();
            logEvent.eventId = 2001;
            logEvent.id = id;
            logEvent.pageName = pageName;
            // arg3 holds the duration, arg1 the utl value and arg2 the page URL, with null turned
            // into empty.
            logEvent.arg3 = String.valueOf(duration);
            logEvent.arg1 = utl;
            logEvent.arg2 = getFormatStr(pageUrl);
            // Setting the page start time here makes putCommonsInfo keep it instead of using the
            // current time.
            logEvent.timestamp = String.valueOf(pageST);
            String pre = getFormattedArgs(lastProperties);
            if (!TextUtils.isEmpty(pre)) {
                // The leading comma is stripped only when previous properties exist; otherwise
                // args stays null or empty.
                pre = pre.substring(1, pre.length());
            }

            if (pageProperties != null && !pageProperties.isEmpty()) {
                logEvent.pageProps = getFormattedArgs(pageProperties);
                logEvent.pageProps = logEvent.pageProps.substring(1, logEvent.pageProps.length());
            }
            logEvent.args = pre;
            putCommonsInfo(context, logEvent, action);
        }
    }

    /**
     * 构建点击事件
     */
    public static void buildClickEvent(Context context, String eventId, String url, String id, int depth,
            Map<String, String> customArgs, String pageUrl, String ext, Map<String, String> pageProperties,
            ReportCallback<ReportEvent> action) {
        if (context != null) {
            ReportEvent logEvent = new ReportEvent();
            logEvent.eventId = 2101;
            logEvent.id = id;
            logEvent.pageName = eventId;
            logEvent.arg1 = url;
            logEvent.arg3 = ext;
            logEvent.arg2 = getFormatStr(pageUrl);
            // The depth comes first so the custom pairs can keep their leading comma: depth 3 with
            // {k=v} gives "dep=3,k=v".
            logEvent.args = "dep=" + depth;

            if (customArgs != null && !customArgs.isEmpty()) {
                logEvent.args += getFormattedArgs(customArgs);
            }

            if (pageProperties != null && !pageProperties.isEmpty()) {
                logEvent.pageProps = getFormattedArgs(pageProperties);
                logEvent.pageProps = logEvent.pageProps.substring(1, logEvent.pageProps.length());
            }

            putCommonsInfo(context, logEvent, action);
        }
    }

    /**
     * 构建扩展事件，业务方的自定义事件
     */
    public static void buildExtEvent(Context context, String pageName, int eventType, String pageUrl, String key,
                                     String value, String extension, Map<String, String> args, String argsString,
                                     ReportCallback<ReportEvent> action) {
        if (context != null) {
            ReportEvent logEvent = new ReportEvent();
            // Here id takes pageName and pageName takes the page URL; key, value and extension
            // become arg1 to arg3, each with null turned into empty.
            logEvent.id = pageName;
            logEvent.pageName = getFormatStr(pageUrl);
            logEvent.arg1 = getFormatStr(key);
            logEvent.arg2 = getFormatStr(value);
            logEvent.arg3 = getFormatStr(extension);
            logEvent.eventId = eventType;

            // Only event type 2201 carries the current page's properties, read from WDUT at build
            // time.
            if (logEvent.eventId == 2201) {
                Page pageObj = com.jalnelix.android.lib.ut.WDUT.getCurPageObj();
                if (pageObj != null && pageObj.props != null && !pageObj.props.isEmpty()) {
                    logEvent.pageProps = getFormattedArgs(pageObj.props);
                    logEvent.pageProps = logEvent.pageProps.substring(1, logEvent.pageProps.length());
                }
            }

            // A non-empty preformatted string wins over the map; with neither, args stays null.
            if (!TextUtils.isEmpty(argsString)) {
                logEvent.args = argsString;
            } else if (args != null && !args.isEmpty()) {
                logEvent.args = getFormattedArgs(args);
                logEvent.args = logEvent.args.substring(1, logEvent.args.length());
            }
            putCommonsInfo(context, logEvent, action);
        }
    }

    /**
     * Maps null and empty input to an empty string so the event fields it fills are never null.
     */
    private static String getFormatStr(String key) {
        return TextUtils.isEmpty(key) ? "" : key;
    }
}
