/*
 * Turns connection-lifecycle events into monitoring records and sends them two ways: directly
 * through AppMonitorAgaent.trackEvent, or as a broadcast Intent built by report that carries the
 * parameter map plus a fixed event id and app key. The connect-flow step methods from startConnect
 * to connectSuccess share the static sessionId and samplingReport state. startConnect draws a
 * one-in-ten sample and, if chosen, creates a session id that each later step attaches.
 * connectSuccess clears that id, so steps called outside a sampled session report nothing. Other
 * error and timing events are reported on every call or through samplingReport's per-call random
 * draw.
 */
package com.qualator.lib.connect;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.qualator.lib.connect.connection.ConnConfiguration;
import com.qualator.lib.connect.utils.AppUtils;
import com.qualator.lib.connect.utils.ConnectUtils;
import com.qualator.lib.connect.utils.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ReportManager {

    /**
     * Both constants are attached as extras to every broadcast sent by report.
     */
    private final static String REPORT_APP_KEY = "YOUR_REPORT_APP_KEY";
    private final static String REPROT_EVENTID = "3050";

    /**
     * Empty means no sampled session is active; createSessionId sets it only when the sample hits,
     * and connectSuccess resets it to empty.
     */
    private static String sessionId = "";

    /**
     * Starts true, but isReport still returns false until a session id exists; after the first
     * startConnect it holds that call's one-in-ten draw.
     */
    private static boolean samplingReport = true; //是否上报log的标识，10%的采样

    /**
     * 记录socket连接创建时间
     */
    public static void connectCreateTime(long time) {
        // Buckets the duration by upper bound: 2500 falls through to "<3000", while anything 10000
        // or above keeps its exact value, e.g. 12000 becomes "=12000".
        String timeRange;
        if (time < 1000) {
            timeRange = "<1000";
        } else if (time < 2000) {
            timeRange = "<2000";
        } else if (time < 3000) {
            timeRange = "<3000";
        } else if (time < 5000) {
            timeRange = "<5000";
        } else if (time < 8000) {
            timeRange = "<8000";
        } else if (time < 10000) {
            timeRange = "<10000";
        } else {
            timeRange = "=" + time;
        }
        // Sent only to AppMonitorAgaent and not broadcast, so this event bypasses both session
        // gating and sampling.
        Map<String, String> params = new HashMap();
        params.put("time",Long.toString(time));
        params.put("time_range",timeRange);
        AppMonitorAgaent.trackEvent("connect_create_time",params,true);
    }

    public static void startMainProcessService(Context context) {
        // The same map goes to trackEvent and then, with an active key added, to report; the
        // broadcast is not sampled.
        HashMap map = new HashMap();
        AppMonitorAgaent.trackEvent("connect_start_mainprocessservice",map,true);
        map.put("active", "au2a3g.d4jcml3g.d4xqi79zfr.0");
        report(context, "au2a3g.d4jcml3g.d4xqi79zfr.0", map);
    }

    public static void onUnbind(boolean isBind, boolean isIMLogin, String currentPorcess) {
        Map<String, String> params = new HashMap();
        params.put("isBind",Boolean.toString(isBind));
        params.put("isIMLogin",Boolean.toString(isIMLogin));
        params.put("processName",currentPorcess);
        AppMonitorAgaent.trackEvent("connect_unbind",params,true);
    }

    public static void ipcSendMessageError(Context context,String eventKey, String reason) {
        HashMap map = new HashMap();
        // Joins key and reason into one value, e.g. "bind" and "timeout" give "bind-->timeout".
        map.put("error",eventKey+"-->"+reason);
        AppMonitorAgaent.trackEvent("connect_ipc_message_error",map,true);
        map.put("active", "au2a3g.d4jcml3g.sxnht9y66r.0");
        report(context, "au2a3g.d4jcml3g.sxnht9y66r.0", map);
    }

    public static void socketCreateError(Context context,String message,String address) {
        // Broadcast on every call, unsampled, with no AppMonitorAgaent record.
        HashMap params = getAPMDefaultMap("connect_socket_create_error", "", "");
        params.put("error",message);
        params.put("ip",address);
        report(context, "connect_socket_create_error", params);
    }

    public static void socketCloseOnError(Context context, String reason) {
        HashMap map = new HashMap();
        map.put("error",reason);
        AppMonitorAgaent.trackEvent("connect_socket_close_error",map,true);
        map.put("active", "au2a3g.d4jcml3g.n6r1s2lnmi.0");
        // Only about one call in ten is broadcast, while the trackEvent record above is sent every
        // time.
        samplingReport(10, context, "au2a3g.d4jcml3g.n6r1s2lnmi.0", map);
    }

    public static void noRemoteProcess(String remote, String local) {
        Map<String, String> params = new HashMap();
        params.put("remote",remote);
        params.put("local",local);
        AppMonitorAgaent.trackEvent("connect_no_remote_process", params, true);
    }

    /**
     * True only inside a session chosen by createSessionId; an unsampled startConnect leaves
     * samplingReport false, so any leftover sessionId is ignored.
     */
    private static boolean isReport() {
        if (TextUtils.isEmpty(sessionId)) {
            return false;
        }
        return samplingReport;
    }

    //session有效期内只采样一次10%，统计成功率
    private static void createSessionId() {
        // nextInt(10) yields 0..9, so matching 6 picks about one session in ten. When the draw
        // misses, sessionId is left as it was and isReport relies on the false flag.
        Random random = new Random();
        int key = 6;
        samplingReport  = (random.nextInt(10) == key);
        if (samplingReport) {
            long salt = Math.abs(random.nextLong());
            // The id joins the wall-clock millis with a random salt, so two sessions started in
            // the same millisecond still differ.
            sessionId = String.valueOf(System.currentTimeMillis()) + String.valueOf(salt);
        }
    }

    /**
     * Starts every report map with the event key under id; the viewpath and title entries are
     * always a single space.
     */
    private static HashMap getAPMDefaultMap(String eventkey, String viewpath, String title) {
        HashMap params = new HashMap();
        params.put("id", eventkey);
        params.put("viewpath", " ");
        params.put("title", " ");
        return  params;
    }

    /**
     * Must run first in the flow: it redraws the sample, so each connection attempt gets a fresh
     * one-in-ten chance and a new id that the following step methods attach as loadsessionID.
     */
    public static void startConnect(Context context) {
        createSessionId();
        if (!isReport()) {
            return;
        }

        HashMap params = getAPMDefaultMap("au2a3g.d4jcml3g.um3y6nu3di.0", "", "");
        params.put("loadsessionID", sessionId);
        params.put("active", "au2a3g.d4jcml3g.um3y6nu3di.0");
        // activetime is wall-clock time, while boottime from elapsedRealtime counts from boot and
        // is unaffected by clock changes, so the steps of one session can be ordered and timed
        // even if the clock is changed.
        params.put("activetime", Long.toString(System.currentTimeMillis()));
        params.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        params.put("uid", " ");
        report(context, "au2a3g.d4jcml3g.um3y6nu3di.0", params);
    }

    /**
     * Like the other step methods below, it drops the event unless startConnect opened a sampled
     * session, and reuses its sessionId so all steps of one attempt share a loadsessionID.
     */
    public static void startLoadAddress(Context context) {
        if (!isReport()) {
            return;
        }

        HashMap params = getAPMDefaultMap("au2a3g.d4jcml3g.9bkyj2x1or.0", "", "");
        params.put("loadsessionID", sessionId);
        params.put("active", "au2a3g.d4jcml3g.9bkyj2x1or.0");
        params.put("activetime", Long.toString(System.currentTimeMillis()));
        params.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        params.put("uid", " ");
        report(context, "au2a3g.d4jcml3g.9bkyj2x1or.0", params);
    }

    public static void loadAddressSuccess(Context context) {
        if (!isReport()) {
            return;
        }

        HashMap params = getAPMDefaultMap("au2a3g.d4jcml3g.1x6pxk1emi.0", "", "");
        params.put("loadsessionID", sessionId);
        params.put("active", "au2a3g.d4jcml3g.1x6pxk1emi.0");
        params.put("activetime", Long.toString(System.currentTimeMillis()));
        params.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        params.put("uid", " ");
        report(context, "au2a3g.d4jcml3g.1x6pxk1emi.0", params);
    }

    public static void startSocketConnect(Context context) {
        if (!isReport()) {
            return;
        }

        HashMap params = getAPMDefaultMap("au2a3g.d4jcml3g.h6q8evobt9.0", "", "");
        params.put("loadsessionID", sessionId);
        params.put("active", "au2a3g.d4jcml3g.h6q8evobt9.0");
        params.put("activetime", Long.toString(System.currentTimeMillis()));
        params.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        params.put("uid", " ");
        report(context, "au2a3g.d4jcml3g.h6q8evobt9.0", params);
    }

    public static void socketConnectSuccess(Context context, String address) {
        if (!isReport()) {
            return;
        }

        HashMap params = getAPMDefaultMap("au2a3g.d4jcml3g.zxbg2v5cdi.0", "", "");
        params.put("loadsessionID", sessionId);
        params.put("active", "au2a3g.d4jcml3g.zxbg2v5cdi.0");
        params.put("activetime", Long.toString(System.currentTimeMillis()));
        params.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        params.put("uid", " ");
        // The only step that also records which address the socket reached.
        params.put("address", address);
        report(context, "au2a3g.d4jcml3g.zxbg2v5cdi.0", params);
    }

    public static void startHandShake(Context context) {
        if (!isReport()) {
            return;
        }

        HashMap params = getAPMDefaultMap("au2a3g.d4jcml3g.48l7ue4s4i.0", "", "");
        params.put("loadsessionID", sessionId);
        params.put("active", "au2a3g.d4jcml3g.48l7ue4s4i.0");
        params.put("activetime", Long.toString(System.currentTimeMillis()));
        params.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        params.put("uid", " ");
        report(context, "au2a3g.d4jcml3g.48l7ue4s4i.0", params);
    }

    public static void handShakeSuccess(Context context) {
        if (!isReport()) {
            return;
        }

        HashMap params = getAPMDefaultMap("au2a3g.d4jcml3g.rn9971fw29.0", "", "");
        params.put("loadsessionID", sessionId);
        params.put("active", "au2a3g.d4jcml3g.rn9971fw29.0");
        params.put("activetime", Long.toString(System.currentTimeMillis()));
        params.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        params.put("uid", " ");
        report(context, "au2a3g.d4jcml3g.rn9971fw29.0", params);
    }

    public static void connectSuccess(Context context) {
        if (!isReport()) {
            return;
        }

        HashMap params = getAPMDefaultMap("au2a3g.d4jcml3g.oh8g4iy66r.0", "", "");
        params.put("loadsessionID", sessionId);
        params.put("active", "au2a3g.d4jcml3g.oh8g4iy66r.0");
        params.put("activetime", Long.toString(System.currentTimeMillis()));
        params.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        params.put("uid", " ");
        report(context, "au2a3g.d4jcml3g.oh8g4iy66r.0", params);
        // Clearing the id ends the session, so step calls after this report nothing until the next
        // startConnect.
        sessionId = "";
    }

    /**
     * Not tied to the session; each failure has about a one-in-ten chance of being broadcast via
     * samplingReport.
     */
    public static void addressConnectFail(Context context, String address, String reason) {
        HashMap params = getAPMDefaultMap("au2a3g.d4jcml3g.daouwyiudi.0", "", "");
        params.put("active", "au2a3g.d4jcml3g.daouwyiudi.0");
        params.put("address",address);
        params.put("reason",reason);
        samplingReport(10, context, "au2a3g.d4jcml3g.daouwyiudi.0", params);
    }

    public static void addressConnectSuccess(Context context, String address, long time, boolean startStatus, boolean endStatus) {
        long limitTime = 20000;
        // Durations above 20000 are dropped entirely; exactly 20000 is still eligible for the
        // one-in-ten sample.
        if (time > limitTime) {
            return;
        }
        HashMap params = getAPMDefaultMap("au2a3g.ZFo2uP9UzXDnat1xK3qO.iSH05yv2eP.0", "", "");
        params.put("active", "au2a3g.ZFo2uP9UzXDnat1xK3qO.iSH05yv2eP.0");
        params.put("address",address);
        params.put("time",Long.toString(time));
        params.put("startScreen",startStatus ? "on" : "off");
        params.put("endScreen",endStatus ? "on" : "off");
        params.put("netstatus", NetworkUtils.getNetworkTypeString(context));
        samplingReport(10, context, "au2a3g.ZFo2uP9UzXDnat1xK3qO.iSH05yv2eP.0", params);
    }

    public static void smartHeartBeatFail(Context context, ConnConfiguration configuration, int min, int max, int step, long scheduleHeartBeat, long realHeartBeat, int successCount, long successStamp) {
        // A null configuration skips the report because host and port come from it; otherwise
        // every failure is broadcast without sampling.
        if (configuration == null) {
            return;
        }
        HashMap params = getAPMDefaultMap("au2a3g.avX4_fRbQkeJDZTY70qr.NKHboZQqsv.0", "", "");
        params.put("active", "au2a3g.avX4_fRbQkeJDZTY70qr.NKHboZQqsv.0");
        params.put("host",configuration.host);
        params.put("port",Integer.toString(configuration.port));
        params.put("min", Integer.toString(min));
        params.put("max", Integer.toString(max));
        params.put("step", Integer.toString(step));
        params.put("scheduleInterval", Long.toString(scheduleHeartBeat));
        params.put("actualInterval", Long.toString(realHeartBeat));
        params.put("successCount", Integer.toString(successCount));
        params.put("successMonitor", Long.toString(successStamp));
        params.put("netstatus", NetworkUtils.getNetworkTypeString(context));
        report(context, "au2a3g.avX4_fRbQkeJDZTY70qr.NKHboZQqsv.0", params);
    }

    public static void serviceMoniter(Context context, long onDestroyTime) {
        // Non-positive alive times are treated as absent and not reported.
        if (onDestroyTime <= 0) {
            return;
        }
        HashMap params = getAPMDefaultMap("au2a3g.tfti4k3cseqjwd70mapc.t_9cjquria.0", "", "");
        params.put("aliveTime", Long.toString(onDestroyTime));
        params.put("processName", ConnectUtils.getCurProcessName(context));
        report(context, "au2a3g.tfti4k3cseqjwd70mapc.t_9cjquria.0", params);
    }

    public static void reconnectIn0Clock(Context context) {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared; it formats local time of day, e.g. "00:00:03", with no date part.
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        String timeStr = formatter.format(curDate);
        HashMap params = getAPMDefaultMap("reconnect_in_0_clock", "", "");
        params.put("time", timeStr);
        report(context, "reconnect_in_0_clock", params);
    }

    public static void reconnectIn0ClockWithConnectNow(Context context) {
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        String timeStr = formatter.format(curDate);
        HashMap params = getAPMDefaultMap("reconnect_in_0_clock_with_connect_now", "", "");
        params.put("time", timeStr);
        report(context, "reconnect_in_0_clock_with_connect_now", params);
    }

    public static void reconnectIn0ClockWithConnectivityChange(Context context) {
        // Carries only the default id, viewpath and title entries.
        HashMap params = getAPMDefaultMap("reconnect_in_0_clock_with_connectivity_change", "", "");
        report(context, "reconnect_in_0_clock_with_connectivity_change", params);
    }

    /**
     * Gathers a process snapshot and records it through trackEvent only: the open descriptor count
     * from the entries of /proc/<pid>/fd, the raw limits and status files, and heap figures.
     */
    public static void oomContext(Context context) {
        Map params = new HashMap();
        int pid = android.os.Process.myPid();
        File fdFile = new File("/proc/" + pid + "/fd");
        File[] files = fdFile.listFiles();
        // listFiles returns null when the directory cannot be listed; that case is recorded as
        // "unkunow" rather than 0.
        if (files != null) {
            params.put("fd", files.length+"");
        } else {
            params.put("fd", "unkunow");
        }
        params.put("limits", fileContent("/proc/" + pid + "/limits"));
        params.put("status", fileContent("/proc/" + pid + "/status"));
        Runtime rt = Runtime.getRuntime();
        // Integer division truncates to whole MB: a 268435456-byte max heap shows as 256 MB, and
        // 1.9 MB in use shows as 1 MB.
        String memory = "Java Heap Max : " + rt.maxMemory()/(1024 * 1024) + " MB\r\n"
                + "Current used  : " + (rt.totalMemory() - rt.freeMemory())/(1024 * 1024) + " MB\r\n";
        params.put("memory",memory);
        AppMonitorAgaent.trackEvent("connect_receive_data_oob",params,true);
    }

    private static String fileContent(String path) {
        // An empty path gives an empty string; a file that cannot be opened or read gives
        // "unkunow".
        if (TextUtils.isEmpty(path)){
            return "";
        }
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(path,"r");
            String line;
            StringBuilder sb = new StringBuilder();
            // readLine strips line endings, so each line is rejoined with CRLF; it reads bytes one
            // per character, so text is not decoded as UTF-8.
            while ((line = accessFile.readLine()) != null) {
                sb.append(line);
                sb.append("\r\n");
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally runs on success and failure alike; a close error is swallowed so
            // content already built is still returned.
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    // ignore close failure
                }
            }
        }
        return "unkunow";
    }

    private static void report(Context context, String eventKey, HashMap params) {
        // The action comes from ConnectHelper for this context, so receivers registered for that
        // action get the event; the HashMap travels as a Serializable extra under params.
        Intent intent = new Intent(ConnectHelper.getInstance().getReportBroadcastAction(context));
        intent.putExtra("params",params);
        intent.putExtra("eventId",REPROT_EVENTID);
        intent.putExtra("appKey", REPORT_APP_KEY);
        intent.putExtra("eventKey", eventKey);
        AppUtils.sendBroadcast(context, intent);
    }

    /**
     * 采样：如果20%采样，则samplingRate = 5 （即1/5的数率上报）
     */
    private static void samplingReport(int samplingRate, Context context, String eventKey, HashMap params) {
        // A rate of 1 or less means report every call. Otherwise nextInt(rate) gives 0..rate-1 and
        // only the value 1 fires, so rate 10 reports about 10% and rate 5 about 20%.
        if (samplingRate <= 1) {
            report(context, eventKey, params);
            return;
        }
        // Any exception from the draw or the broadcast is swallowed, so a reporting failure never
        // reaches the caller.
        try{
            Random random = new Random();
            boolean report = (random.nextInt(samplingRate) == 1);
            if (report) {
                report(context, eventKey, params);
            }
        } catch (Exception e) {
        }
    }
}
