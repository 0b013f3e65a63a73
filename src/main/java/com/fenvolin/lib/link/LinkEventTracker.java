/*
 * Builds analytics events about the link connection. The first group of report methods fills an
 * Object-valued map with network status from NetworkUtil, a linkInnerId and time or error fields,
 * then calls trackEvent. trackEvent wraps the map in a UTEventInfo under module "link" and event
 * id 3070 and sends it through WDUT. A second group builds String maps, mostly with buildEventMap,
 * and passes them to reportEvent. The session methods share the static sessionId:
 * reportSessionStart sets it and reportSessionEnd clears it, so the phase reports between those
 * two calls carry the same id.
 */
package com.fenvolin.lib.link;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import melrelor.link2.ServerAddress;
import melrelor.linkutil.NetworkUtil;

public class LinkEventTracker {

    /**
     * The module tag set on every UTEventInfo in trackEvent. It is separate from
     * LinkConstants.MODULE_NAME, which has a different value.
     */
    private static final String MODULE_NAME = "link";
    /**
     * Every trackEvent call uses this one id; events are told apart by arg1 and by the args map.
     */
    private static final int EVENT_ID = 3070;

    /**
     * Empty until reportSessionStart runs. Session methods called before the start or after
     * reportSessionEnd send an empty loadsessionID.
     */
    private static String sessionId = "";

    /**
     * 连接状态汇报
     * @param context
     * @param status
     * @param firstInit
     */
    public static void reportInitStatus(Context context, String status, String firstInit) {
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        args.put("linkInnerId", "linkInitStatus");
        args.put("status", status);
        // The firstInit argument is sent under the "desc" key, not under a key of its own.
        args.put("desc", firstInit);
        trackEvent("linkInitStatus", args);
    }

    public static void reportConnectionSucceed(Context context, String address, long timeDelay) {
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        args.put("linkInnerId", "linkConnectionSucceed");
        args.put("address", address);
        // Durations are sent as decimal strings, so 1500 becomes "1500".
        args.put("time", Long.toString(timeDelay));
        trackEvent("linkConnectionSucceed", args);
    }

    public static void reportConnectionFailed(Context context, String address, int code, String msg) {
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        args.put("linkInnerId", "linkConnectionFailed");
        args.put("address", address);
        args.put("errCode", Integer.toString(code));
        args.put("reason", msg);
        trackEvent("linkConnectionFailed", args);
    }

    public static void reportLogin(Context context, String user, long timeDelay) {
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        args.put("linkInnerId", "linkLogin");
        args.put("linkUserID", user);
        args.put("time", Long.toString(timeDelay));
        trackEvent("linkLogin", args);
    }

    public static void reportLoginFailed(Context context, String user, int code, String msg, long timeDelay) {
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        // A failure uses the same linkInnerId and event name as a success, so a failed login
        // differs from a successful one only by having errCode and errInfos.
        args.put("linkInnerId", "linkLogin");
        args.put("linkUserID", user);
        // Long.toString on the widened int gives the same digits as Integer.toString, so -3
        // becomes "-3".
        args.put("errCode", Long.toString(code));
        args.put("errInfos", msg);
        args.put("time", Long.toString(timeDelay));
        trackEvent("linkLogin", args);
    }

    public static void reportSendMessage(Context context, String bizCode, long timeDelay) {
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        args.put("linkInnerId", "linkSendMessage");
        args.put("bussinessName", bizCode);
        args.put("time", Long.toString(timeDelay));
        trackEvent("linkSendMessage", args);
    }

    public static void reportSendMessageFailed(Context context, String bizCode, int code, String msg, long timeDelay) {
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        args.put("linkInnerId", "linkSendMessage");
        args.put("bussinessName", bizCode);
        args.put("errCode", Long.toString(code));
        args.put("errInfos", msg);
        args.put("time", Long.toString(timeDelay));
        trackEvent("linkSendMessage", args);
    }

    public static void reportSubscribeGroup(Context context, String groupId, String bizCode, long timeDelay) {
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        args.put("linkInnerId", "linkSubscriptionGroup");
        args.put("groupID", groupId);
        args.put("bussinessName", bizCode);
        args.put("time", Long.toString(timeDelay));
        trackEvent("linkSubscriptionGroup", args);
    }

    public static void reportSubscribeGroupFailed(Context context, String groupId, String bizCode, int code, String msg, long timeDelay) {
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        args.put("linkInnerId", "linkSubscriptionGroup");
        args.put("groupID", groupId);
        args.put("bussinessName", bizCode);
        args.put("errCode", Long.toString(code));
        args.put("errInfos", msg);
        args.put("time", Long.toString(timeDelay));
        trackEvent("linkSubscriptionGroup", args);
    }

    public static void reportUnsubscribeGroup(Context context, String groupId, String bizCode, long timeDelay) {
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        args.put("linkInnerId", "linkUnsubscriptionGroup");
        args.put("groupID", groupId);
        args.put("bussinessName", bizCode);
        args.put("time", Long.toString(timeDelay));
        trackEvent("linkUnsubscriptionGroup", args);
    }

    public static void reportUnsubscribeGroupFailed(Context context, String groupId, String bizCode, int code, String msg, long timeDelay) {
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        args.put("linkInnerId", "linkUnsubscriptionGroup");
        args.put("groupID", groupId);
        args.put("bussinessName", bizCode);
        args.put("errCode", Long.toString(code));
        args.put("errInfos", msg);
        args.put("time", Long.toString(timeDelay));
        trackEvent("linkUnsubscriptionGroup", args);
    }

    public static void reportReceivedMessage(Context context, int seq, boolean subscribe) {
        // 消息很频繁的上报比例要降低
        int random = (int)(Math.random() * 10);
        if(random != 6) return;
        Map<String, Object> args = new HashMap<>();
        args.put("netstatus", NetworkUtil.getNetStatus(context));
        args.put("linkInnerId", "linkReceivedNewMessage");
        // seq goes in as a boxed Integer, not a string; the map holds Object values, so trackEvent
        // passes it through unchanged.
        args.put("seqNo", seq);
        // The subscribe flag is sent under "isRepeat" as "true" or "false".
        args.put("isRepeat", Boolean.toString(subscribe));
        trackEvent("linkReceivedNewMessage", args);
    }

    public static void reportServiceAlive(long timeDelay) {
        // Zero or negative durations are dropped. This event takes no Context, so it carries no
        // netstatus.
        if(timeDelay <= 0) return;
        Map<String, Object> args = new HashMap<>();
        args.put("linkInnerId", "linkServiceAlive");
        args.put("time", Long.toString(timeDelay));
        trackEvent("linkServiceAlive", args);
    }

    /**
     * When event is null or empty, arg1 stays unset, and a null map leaves args unset. Catching
     * Throwable means a failure in the tracking library only prints a stack trace and never
     * reaches the report method that called it.
     */
    private static void trackEvent(String event, Map<String, Object> args) {
        try {
            UTEventInfo.Builder builder = new UTEventInfo.Builder();
            builder.setModule(MODULE_NAME);
            builder.setEventId(EVENT_ID);
            if (!TextUtils.isEmpty(event)) {
                builder.setArg1(event);
            }
            if (args != null) {
                builder.setArgs(args);
            }
            WDUT.trackEvent(builder.build());//调用WDUT
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Buckets are exclusive upper bounds checked in order: 999 gives "<1000", 1500 gives "<2000",
     * 9999 gives "<10000". A negative value also falls into "<1000".
     */
    public static void reportTimeRange(long duration) {
        String sorts = "";
        if (duration < 1000) {
            sorts = "<1000";
        } else if (duration < 2000) {
            sorts = "<2000";
        } else if (duration < 3000) {
            sorts = "<3000";
        } else if (duration < 5000) {
            sorts = "<5000";
        } else if (duration < 8000) {
            sorts = "<8000";
        } else if (duration < 10000) {
            sorts = "<10000";
        } else {
            // At 10,000 ms or more the exact value is kept, so 12345 becomes "=12345".
            sorts = "=".concat(String.valueOf(duration));
        }
        Map<String, Object> args = new HashMap<>();
        args.put("time", Long.toString(duration));
        args.put("time_range", sorts);
    }


    // 连接异常详情
    public static void reportErrorDetail(Context context, String reason, String detail) {
        Map<String, String> map = new HashMap<>();
        // String concatenation joins the two parts: reason "a" and detail "b" give "a-->b", and a
        // null part becomes the text "null".
        map.put("error", reason + "-->" + detail);
        map.put("active", "au2a3g.d4jcml3g.sxnht9y66r.0");
        reportEvent(context, map);
    }

    // 连接与异常类型
    public static void reportErrorWithIp(Context context, String reason, String ip) {
        Map<String, String> map = new HashMap<>();
        map.put("error", reason);
        map.put("ip", ip);
    }

    // 连接与异常类型
    public static void reportError(Context context, String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("error", reason);
        map.put("active", "au2a3g.d4jcml3g.n6r1s2lnmi.0");
        reportEvent(context, map);
    }

    // 连接两端地址记录
    public static void reportRemoteLocalAddress(String remoteAddress, String localAddress) {
        Map<String, String> map = new HashMap<>();
        map.put("remote", remoteAddress);
        map.put("local", localAddress);
    }

    // 当前登录状态与等待登录结果的状态
    public static void reportLoginState(boolean isLogin, boolean isWaiting4LoginRes) {
        Map<String, String> map = new HashMap<>();
        map.put("isLogin", "" + isLogin);
        map.put("isWaitLoginRes", "" + isWaiting4LoginRes);
    }

    /**
     * Returns a raw Map, which callers assign to Map<String, String> unchecked. The id argument is
     * stored under "id", while viewpath and title are always set to a single space whatever is
     * passed.
     */
    private static Map buildEventMap(String id, String viewpath, String title) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("viewpath", " ");
        map.put("title", " ");
        return map;
    }

    // 连接生命周期：开始，生成新的会话 ID
    public static void reportSessionStart(Context context) {
        Map<String, String> map = buildEventMap("au2a3g.d4jcml3g.um3y6nu3di.0", "", "");
        // Math.abs turns most negative values positive, but Long.MIN_VALUE stays negative, so in
        // that one case the id holds a minus sign.
        long random = new Random().nextLong();
        random = Math.abs(random);
        // The id is the wall-clock milliseconds followed directly by the random digits, with no
        // separator: 1000 and 42 give "100042".
        sessionId = String.valueOf(System.currentTimeMillis()) + String.valueOf(random);

        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.um3y6nu3di.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        // activetime is wall-clock time, while boottime is SystemClock.elapsedRealtime, the
        // milliseconds since boot including deep sleep, so it is unaffected by clock changes.
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        reportEvent(context, map);
    }

    // 连接生命周期埋点
    public static void reportSessionPhase2(Context context) {
        Map<String, String> map = buildEventMap("au2a3g.d4jcml3g.9bkyj2x1or.0", "", "");

        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.9bkyj2x1or.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        reportEvent(context, map);
    }


    // 连接生命周期埋点
    public static void reportSessionPhase3(Context context) {
        Map<String, String> map = buildEventMap("au2a3g.d4jcml3g.1x6pxk1emi.0", "", "");

        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.1x6pxk1emi.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        reportEvent(context, map);
    }

    // 连接生命周期埋点
    public static void reportSessionPhase4(Context context) {
        Map<String, String> map = buildEventMap("au2a3g.d4jcml3g.h6q8evobt9.0", "", "");

        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.h6q8evobt9.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        reportEvent(context, map);
    }


    // 连接生命周期埋点，附带地址
    public static void reportSessionAddress(Context context, String address) {
        Map<String, String> map = buildEventMap("au2a3g.d4jcml3g.zxbg2v5cdi.0", "", "");

        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.zxbg2v5cdi.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        map.put("address", address);
        reportEvent(context, map);
    }

    // 连接生命周期埋点
    public static void reportSessionPhase5(Context context) {
        Map<String, String> map = buildEventMap("au2a3g.d4jcml3g.48l7ue4s4i.0", "", "");

        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.48l7ue4s4i.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        reportEvent(context, map);
    }

    // 连接生命周期埋点
    public static void reportSessionPhase6(Context context) {
        Map<String, String> map = buildEventMap("au2a3g.d4jcml3g.rn9971fw29.0", "", "");

        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.rn9971fw29.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        reportEvent(context, map);
    }

    // 连接生命周期：结束，清空会话 ID
    public static void reportSessionEnd(Context context) {
        Map<String, String> map = buildEventMap("au2a3g.d4jcml3g.oh8g4iy66r.0", "", "");

        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.oh8g4iy66r.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        reportEvent(context, map);

        // The id is cleared only after the map is built, so the end event still carries it.
        sessionId = "";
    }

    // 连接停止，附带地址与原因
    public static void reportSessionStop(Context context, String address, String error) {
        Map<String, String> map = buildEventMap("au2a3g.d4jcml3g.daouwyiudi.0", "", "");

        // This event carries no loadsessionID, activetime or boottime, so it is not tied to a
        // session.
        map.put("active", "au2a3g.d4jcml3g.daouwyiudi.0");
        map.put("address", address);
        map.put("reason", error);
        reportEvent(context, map);
    }

    // 建连调度策略信息
    public static void reportConnectSchedule(Context context, ServerAddress address, int min, int max, int predict,
                                        long gapAverage, long gapAverageEstimate, int realConnected, long realGapAverage) {
        // Returns early on a null address, because host and port are read from it below.
        if (address == null) {
            return;
        }
        Map<String, String> map = buildEventMap("au2a3g.avX4_fRbQkeJDZTY70qr.NKHboZQqsv.0", "", "");

        map.put("active", "au2a3g.avX4_fRbQkeJDZTY70qr.NKHboZQqsv.0");
        map.put("host", address.host);
        map.put("port", Integer.toString(address.port));
        map.put("min", Integer.toString(min));
        map.put("max", Integer.toString(max));
        // The keys differ from the parameter names: predict is sent as "step", gapAverage as
        // "scheduleInterval", gapAverageEstimate as "actualInterval", realConnected as
        // "successCount" and realGapAverage as "successMonitor".
        map.put("step", Integer.toString(predict));
        map.put("scheduleInterval", Long.toString(gapAverage));
        map.put("actualInterval", Long.toString(gapAverageEstimate));
        map.put("successCount", Integer.toString(realConnected));
        map.put("successMonitor", Long.toString(realGapAverage));
        reportEvent(context, map);
    }

    // 进程资源信息：文件描述符个数、限制、状态与内存
    public static void reportResourceUsage(Context context) {
        Map<String, String> map = new HashMap<>();

        int pid = android.os.Process.myPid();
        // The open file descriptors are counted by listing /proc/<pid>/fd. listFiles returns null
        // when the directory can't be read, and then the "unkunow" marker is stored.
        File[] files = new File("/proc/" + pid + "/fd").listFiles();
        if (files != null) {
            map.put("fd", "" + files.length);
        } else {
            map.put("fd", "unkunow");
        }
        // 进程的限制信息
        map.put("limits", readProcFile("/proc/" + pid + "/limits"));
        // 进程的状态信息
        map.put("status", readProcFile("/proc/" + pid + "/status"));

        // Byte counts are divided by 1024 twice in integer math, so whole megabytes are kept:
        // 268,435,456 bytes becomes 256. Used memory is totalMemory minus freeMemory.
        map.put("memory", "Java Heap Max : " + Runtime.getRuntime().maxMemory() / 1024 / 1024 + " MB\r\n"
                + "Current used  : "
                + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024 + " MB\r\n");
    }

    /**
     * Returns "" for a null or empty path. Otherwise each line read gets a CRLF appended, and any
     * open or read failure returns the "unkunow" marker. RandomAccessFile.readLine turns each byte
     * into one char, and try-with-resources closes the file on every path.
     */
    private static String readProcFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = raf.readLine()) != null) {
                sb.append(line).append("\r\n");
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "unkunow";
    }

    private static void reportEvent(Context context, Map<String, String> vpr) {
        // 不做上报
    }

}
