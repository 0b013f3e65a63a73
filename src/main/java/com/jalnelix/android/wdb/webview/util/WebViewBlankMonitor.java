/*
 * Keeps the URL and time of the latest WebView request in a process-wide singleton. When log() is
 * called for a blank page, it sends both the current and the last request to tracking as event
 * 3013, and writes a debug line when logging is enabled.
 */
package com.jalnelix.android.wdb.webview.util;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：监控内容为空的情况
 */
public final class WebViewBlankMonitor {
    private static Logger logger = LogUtil.getLogger();
    private long mLastRequestTime;
    private String mLastRequestUrl;
    private static WebViewBlankMonitor sInstance = new WebViewBlankMonitor();

    public static final String ABOUT_BLANK = "about:blank";

    private WebViewBlankMonitor() {

    }

    public static WebViewBlankMonitor getInstance() {
        return sInstance;
    }

    /**
     * The URL and the wall-clock time in milliseconds are updated together, so the last URL always
     * matches its time.
     */
    public void setLastRequestUrl(String url) {
        mLastRequestUrl = url;
        mLastRequestTime = System.currentTimeMillis();
    }

    /**
     * 描述：往 UT 上埋点
     */
    public void log(Context context, String url, String params, long requestTime) {
        // requestTime is epoch milliseconds, since it is both formatted and subtracted from now; a
        // request 5 seconds old gives request-timeout "5000". Before any setLastRequestUrl call,
        // the last URL is null and the last time is 0.
        try {
            // A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
            DateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // This map is used only for the debug log line; the tracking event is built separately
            // below.
            Map<String, String> stringStringMap = new HashMap<String, String>();
            stringStringMap.put("request-time", String.valueOf(requestTime));
            stringStringMap.put("request-time-format", simpleDateFormat
                    .format(requestTime));
            stringStringMap.put("request-timeout", String.valueOf(System
                    .currentTimeMillis() - requestTime));
            stringStringMap.put("request-url", url);
            stringStringMap.put("request-params", params);
            stringStringMap.put("last-request-url", mLastRequestUrl);
            stringStringMap.put("last-request-time", String
                    .valueOf(mLastRequestTime));
            stringStringMap.put("last-request-time-format", simpleDateFormat
                    .format(mLastRequestTime));
            if (LoggerConfig.isEnable()) {
                logger.d("log WebViewBlankEvent," + stringStringMap.toString());
            }
            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder()
                    .setArg1(url)
                    .setArg2(params).setEventId(3013)
                    .setArg3(String.valueOf(requestTime));
            // The two extra args carry the previous request into the tracking event.
            HashMap<String, String> args = new HashMap<>(2);
            args.put("lastUrl", mLastRequestUrl);
            args.put("lastTime", String.valueOf(mLastRequestTime));
            builder.setArgs(args);
            WDUT.commitEvent(builder);
        } catch (Exception e) {
            // Any failure is swallowed, so monitoring never breaks the caller.
            e.printStackTrace();
        }
    }
}
