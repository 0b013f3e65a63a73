/*
 * Picks request hosts for speed tests. addHostToSpeedTest counts calls, and from the tenth call on
 * it hands each host:port pair not seen before to AppMonitorAgaent.testSpeed on one background
 * thread. Calls are ignored when the context is null or AppMonitorAgaent has no config, and
 * doTestSpeed also skips the test when there is no network.
 */
package com.fenvolin.net;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.fenvolin.lib.monitor.SpeedTestResult;

import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @综述: 请求测速类
 */
class SpeedMonitor {

    private static Logger logger = KDUtil.getDefaultLogger();
    /**
     * A single worker thread, so speed tests run one at a time in submission order.
     */
    private static ExecutorService mThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Keys are "host:port". add returns false for a pair already seen, so each pair is attempted
     * at most once per process, even if its test was skipped for lack of network.
     */
    private static Set<String> mSpeededHosts = Collections.synchronizedSet(new HashSet<String>());
    private static int mCurrentRequestCount = 0;
    private static final int MAX_REQUEST_COUNT= 10;
    public static void addHostToSpeedTest(Context context, String requestUrl) {
        if (context == null || !AppMonitorAgaent.hasConfig()) {
            return;
        }
        mCurrentRequestCount++;
        // The counter is never reset: the first nine calls only count, and every call from the
        // tenth on is considered.
        if (mCurrentRequestCount >= MAX_REQUEST_COUNT) {
            try {
                URL url = new URL(requestUrl);
                String host = url.getHost();
                if (!TextUtils.isEmpty(requestUrl)) {
                    int port = url.getPort();
                    // -1 means the URL names no port, so the scheme default is used instead, such
                    // as 80 for http or 443 for https.
                    if (port == -1) {
                        port = url.getDefaultPort();
                    }
                    if (port > 0) {
                        final SpeedTestResult mHost = new SpeedTestResult();
                        mHost.a = host;
                        mHost.b = port;
                        if (mSpeededHosts.add(host + ":" + port)) {
                            doTestSpeed(mHost);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private static void doTestSpeed(final SpeedTestResult speedHost) {
        if (!AppMonitorAgaent.hasConfig() || !HttpUtil.isNetworkAvailable(NetAppUtil.getAppContext())) {
            return;
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppMonitorAgaent.testSpeed(speedHost);
                    logger.v("Test speed for the host[" + speedHost.a + ":" + speedHost.b + "]");
                } catch (Exception e) {
                }
            }
        });
    }
}
