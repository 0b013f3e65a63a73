package com.fenvolin.lib.monitor;

import android.content.Context;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.Random;

/**
 * The Tencent reporting behind {@link MTAAppMonitor}. The MTA analytics SDK is gone, so
 * everything is sent through Bugly: exceptions as caught exceptions, errors, events, network
 * records and speed tests as Bugly custom log lines (attached to the next crash or exception
 * report). Sampled reports keep one in {@link #SAMPLING_RATE}.
 */
final class MTAReporter {

    private static final String TAG = "AppMonitor";
    static final int SAMPLING_RATE = 10;
    private static final int SPEED_TEST_TIMEOUT_MS = 5000;

    private static volatile MTAReporter sInstance;

    private final Context context;
    private final Random random = new Random();
    private TMonitorConfigration configration;

    private MTAReporter(Context context) {
        this.context = context;
    }

    static MTAReporter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MTAReporter.class) {
                if (sInstance == null) {
                    sInstance = new MTAReporter(context == null ? null
                            : context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return sInstance;
    }

    void init(TMonitorConfigration configration) {
        this.configration = configration;
    }

    private boolean dropped(boolean sampling) {
        return sampling && random.nextInt(SAMPLING_RATE) != 0;
    }

    void onResume(Context page) {
        BuglyLog.i(TAG, "resume " + page.getClass().getName());
    }

    void onPause(Context page) {
        BuglyLog.i(TAG, "pause " + page.getClass().getName());
    }

    void reportException(Throwable e, boolean sampling) {
        if (!dropped(sampling)) {
            CrashReport.postCatchedException(e);
        }
    }

    void reportError(String info, boolean sampling) {
        if (!dropped(sampling)) {
            BuglyLog.e(TAG, info);
        }
    }

    void trackEvent(String eventId, Map<String, String> params, boolean sampling) {
        if (!dropped(sampling)) {
            BuglyLog.i(TAG, "event " + eventId + " " + (params == null ? "{}" : params.toString()));
        }
    }

    void reportNetworkMonitor(NetworkMonitorData data, boolean sampling) {
        if (data != null && !dropped(sampling)) {
            BuglyLog.i(TAG, data.toString());
        }
    }

    /** Connects to the host on this (worker) thread and logs the connect time, or -1 on failure. */
    void testSpeed(SpeedTestResult result) {
        if (result == null || result.a == null) {
            return;
        }
        long start = System.currentTimeMillis();
        long cost;
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(result.a, result.b), SPEED_TEST_TIMEOUT_MS);
            cost = System.currentTimeMillis() - start;
        } catch (Exception e) {
            cost = -1;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
        BuglyLog.i(TAG, "speed " + result.a + ":" + result.b + " " + cost + "ms");
    }
}
