/*
 * Sends tracking events through WDUT under one fixed event id. startSession records a start time,
 * resets the session id and seeds a shared map of common parameters. trackEventWithParams merges
 * those common parameters into every normal event. The two exception methods build their events
 * separately and add none of the common parameters.
 */
package com.jalnelix.android.lib.media.util;

import android.util.Base64;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.state.CreativeStateManager;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UT打点的工具类
 */
public class TrackingUtil {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Every event built here uses this id; the event name or "exception" goes into arg1.
     */
    private static final int EVENT_ID = 3151;

    private static long startTime;

    /**
     * ConcurrentHashMap, because events can be tracked from several threads while parameters are
     * added; it rejects null keys and values.
     */
    private static Map<String, Object> commonParams = new ConcurrentHashMap<>();

    private static DateFormat dateFormat = null;

    static {
        // If the pattern fails to build, a default-pattern formatter is used, so timestamps still
        // appear in another format.
        try {
            dateFormat = new SimpleDateFormat(DATE_PATTERN);
        } catch (Exception ex) {
            dateFormat = new SimpleDateFormat();
        }
    }
    /**
     * 获取距离startSession调用间隔的时间
     *
     * @return 时间间隔
     */
    public static long getElapsedTime() {
        // Before any startSession call, startTime is 0, so this returns the current epoch millis,
        // e.g. 1_000_000 minus 0 gives 1_000_000.
        return System.currentTimeMillis() - startTime;
    }

    /**
     * 开启session，开始计时
     */
    public static void startSession() {
        startTime = System.currentTimeMillis();
        commonParams.clear();

        // The id is cleared before it is read so getSessionId yields a fresh id for the new
        // session.
        SessionUTUtil.clearSessionId();
        commonParams.put("mediaSessionId", SessionUTUtil.getSessionId());

        // editType is stored as integer 1 when the "wdsdkEnable" config flag is true and 0
        // otherwise, with false as the default.
        int editType = CloudConfig2.getBoolean("wdsdkEnable", false) ? 1 : 0;
        commonParams.put("editType", editType);
    }

    /**
     * 新增通用参数，并在每次打点时都回记录
     *
     * @param key   参数名
     * @param value 参数值
     */
    public static void addCommonParam(String key, String value) {
        // The value stays until the next startSession clears the map.
        commonParams.put(key, value);
    }

    /**
     * 记录UT事件
     *
     * @param event 事件名称
     */
    public static void trackEvent(String event) {
        Map<String, Object> args = new HashMap<>();
        trackEventWithParams(event, args);
    }

    /**
     * 记录UT事件
     *
     * @param event 事件名称
     * @param args  扩展参数
     */
    public static void trackEventWithParams(String event, Map<String, Object> args) {
        Map<String, Object> params = new HashMap<>();
        for (String key : commonParams.keySet()) {
            // The value is checked again because a concurrent startSession can remove a key
            // between keySet iteration and get.
            if (commonParams.get(key) != null) {
                params.put(key, commonParams.get(key));
            }
        }
        // Caller args are put after the common parameters, so a caller key such as "editType"
        // overrides the common value.
        params.putAll(args);
        try {
            // Written after the caller args, so it always wins over a caller "assetCount"; any
            // failure reaching the state is logged and the key is left out.
            params.put("assetCount", CreativeStateManager.getInstance().getCreativeState().getAssetList().size() + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // SimpleDateFormat is not thread-safe, so the shared formatter is used under the class
            // lock.
            synchronized (TrackingUtil.class) {
                params.put("timestamp", dateFormat.format(new Date()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        UTEventInfo ev = UTEventInfo.newBuilder().setArg1(event).setArgs(params).setEventId(EVENT_ID).build();
        WDUT.trackEvent(ev);
    }

    /**
     * 记录异常UT事件
     *
     * @param e 异常对象
     * @param page 页面名
     */
    public static void trackException(Exception e, String page) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
            // For a generic exception, arg2 carries the cause and arg3 the full stack trace.
            builder.setEventId(EVENT_ID)
                    .setArg1("exception")
                    .setArg2("cause:" + e.getCause())
                    .setPage(page)
                    .setArg3(sw.toString()); //error message
            // For an UploadException, arg2 and arg3 are replaced by the error code and message,
            // and the stack trace moves into args together with the file size and path when the
            // file exists.
            if(e instanceof UploadException) {
                UploadException uploadException = (UploadException)e;
                builder.setArg2(String.valueOf(uploadException.getCode()));
                builder.setArg3(uploadException.getMessage());
                File file = uploadException.getCurrentFile();
                Map<String, Object> args = new HashMap<>();
                if(file != null && file.exists()) {
                    args.put("fileSize", file.length());
                    args.put("filePath", file.getAbsoluteFile());
                }
                args.put("exception", sw.toString());
                builder.setArgs(args);
            }
            WDUT.trackEvent(builder.build());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like trackException, but e may be null, the caller args are copied into the event, and a
     * stack trace is added only for an UploadException.
     */
    public static void trackExceptionWithParams(Exception e, String page, Map args) {
        try {
            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
            builder.setEventId(EVENT_ID)
                    .setArg1("exception")
                    .setPage(page);
            if (e != null) {
                builder.setArg2("cause:" + e.getCause());//error log
            }
            Map<String, Object> argsMap = new HashMap<>();
            if (args != null) {
                argsMap.putAll(args);//record parameters of upload media
            }

            if(e instanceof UploadException) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                pw.flush();

                UploadException uploadException = (UploadException)e;
                builder.setArg2(String.valueOf(uploadException.getCode()));
                builder.setArg3(uploadException.getMessage()); //error message
                File file = uploadException.getCurrentFile();
                if(file != null && file.exists()) {
                    argsMap.put("fileSize", file.length());
                    argsMap.put("filePath", file.getAbsoluteFile());
                }
                // The trace is Base64-encoded; the DEFAULT flag inserts line breaks every 76
                // characters.
                argsMap.put("exception", new String(Base64.encode(sw.toString().getBytes(), Base64.DEFAULT)));
            }

            builder.setArgs(argsMap);
            WDUT.trackEvent(builder.build());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
