/*
 * Picks up an incoming link tagged with wfr and hongbaowt from each created Activity's intent and
 * uploads it together with the page it opened. registerLifeCycle installs one lifecycle callback,
 * and onActivityCreated stores the link and page name in static fields when a created Activity
 * carries such a link. During a cold start the stored link waits for an explicit report() call;
 * once syncHotStart clears coldStart, each tagged Activity reports as it is created. report sends
 * the stored pair through OctopusLogApi and, on success, records an exposure event and a timestamp
 * that makes it skip calls within 500 ms.
 */
package com.fenvolin.qualator.buyer.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.model.OctopusLogRequest;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.core.manager.UTPageManager;
import com.jalnelix.android.wdb.business.tool.NullMap;

import java.util.Set;

import melrelor.protocol.OctopusLogApi;

public class HbWtUtil {
    /**
     * Set true at registration and false by syncHotStart; while true, onActivityCreated only
     * stores the link.
     */
    private static boolean coldStart;
    /**
     * Page name and link (next field) waiting to be reported; each newer tagged Activity
     * overwrites both, and report's callbacks clear them.
     */
    private static String pageName;
    private static String reportUrl;
    /**
     * Prevents a second registration; it is set only after registration returns, so a registration
     * that throws can be tried again.
     */
    private static boolean registerSuccess;

    public static void registerLifeCycle(Application application) {
        try {
            if (registerSuccess) {
                return;
            }
            // Marks a cold start; onActivityCreated will not call report until syncHotStart runs.
            coldStart = true;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    try {
                        // Activities opened without a tagged link leave the stored url and page
                        // untouched.
                        String hbwtData = loadHbWtData(activity);
                        if (TextUtils.isEmpty(hbwtData)) {
                            return;
                        }
                        // Prefers the page's SPM value and falls back to the Activity class name
                        // when none is set.
                        pageName = UTPageManager.getInstance().getSpmValue(activity);
                        if (TextUtils.isEmpty(pageName)) {
                            pageName = activity.getClass().getName();
                        }
                        reportUrl = hbwtData;
                        // On a cold start the report is deferred, so the link stays stored until
                        // report() is called.
                        if (!coldStart) {
                            report();
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }

                @Override
                public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityPreStarted(Activity activity) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityPostStarted(Activity activity) {

                }

                @Override
                public void onActivityPreResumed(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPostResumed(Activity activity) {

                }

                @Override
                public void onActivityPrePaused(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityPostPaused(Activity activity) {

                }

                @Override
                public void onActivityPreStopped(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivityPostStopped(Activity activity) {

                }

                @Override
                public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityPreDestroyed(Activity activity) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityPostDestroyed(Activity activity) {

                }
            });
            registerSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the link to report, or "" when the intent is not tagged. A data URI containing both
     * wfr and hongbaowt is returned whole. Otherwise, when the extra wfr equals hongbaowt, the
     * result is built from the URI (if any), then "?", then each extra as key=value&; for a URI u
     * with extras wfr=hongbaowt and id=7 this gives u?wfr=hongbaowt&id=7&, with the pairs in
     * keySet order.
     */
    private static String loadHbWtData(Activity activity) {
        Intent intent = activity.getIntent();
        Uri activityUri = activity.getIntent().getData();
        String uriStr = "";
        if (activityUri != null) {
            uriStr = activityUri.toString();
        }
        // A plain substring test: both words may appear anywhere in the URI, in any order.
        if (uriStr.contains("wfr") && uriStr.contains("hongbaowt")) {
            return uriStr;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null && "hongbaowt".equals(bundle.getString("wfr"))) {
            StringBuilder sb = new StringBuilder();
            if (activityUri != null) {
                sb.append(activityUri).append("?");
            }
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                // Values are appended through their string form without encoding, and the trailing
                // & is kept.
                sb.append(key).append("=").append(value).append("&");
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * From now on, onActivityCreated calls report for each tagged Activity instead of only storing
     * the link.
     */
    public static void syncHotStart() {
        coldStart = false;
    }

    /**
     * Elapsed-realtime of the last successful upload; it stays 0 until the first success, and
     * while it is 0 the 500 ms check is skipped.
     */
    private static long lastReportTime;
    /**
     * Reports the stored link at most once: both callbacks clear url and page unless a newer link
     * was stored meanwhile. A failed upload is dropped and not retried.
     */
    public static void report() {
        if (TextUtils.isEmpty(reportUrl)) return;
        // Skips a call within 500 ms of the last success: after a success at 10000 ms, a call at
        // 10400 ms returns and one at 10600 ms sends. Failures do not set the time.
        if (lastReportTime > 0 && SystemClock.elapsedRealtime() - lastReportTime  <= 500) {
            return;
        }
        try {
            // Captured so that the callbacks report and compare the values that were sent, even if
            // a newer link replaces the fields in the meantime.
            final String sentUrl = reportUrl;
            final String sentPage = pageName;
            OctopusLogRequest logRequest = new OctopusLogRequest();
            logRequest.url = sentUrl;
            logRequest.page = sentPage;
            ThorManager.getInstance().getService(OctopusLogApi.class).uploadLog(logRequest, new ThorCallback<Object>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object o) {
                    // url and page are the values captured when the request was sent.
                    NullMap<String, String> stringNullMap = new NullMap<>();
                    stringNullMap.put("url", sentUrl);
                    stringNullMap.put("page", sentPage);
                    // Records the exposure under the sent page with the hbwt label.
                    WDUT.trackExposure(stringNullMap, sentPage, "hbwt");
                    if (TextUtils.equals(reportUrl, sentUrl)) {
                        reportUrl = null;
                        pageName = null;
                    }
                    lastReportTime = SystemClock.elapsedRealtime();
                }

                @Override
                public void onFailure(ThorException e) {
                    if (TextUtils.equals(reportUrl, sentUrl)) {
                        reportUrl = null;
                        pageName = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
