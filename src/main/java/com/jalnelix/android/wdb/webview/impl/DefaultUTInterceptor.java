/*
 * Turns WebView page-load trace records into analytics events. A page-finish record becomes a
 * loadSuccess event carrying the URL and load time. A page-error record becomes a loadFailed event
 * that also carries the error code, the description and the device's current network state.
 * Records with any other name are ignored.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.qualator.lib.webview.external.IUTInterceptor;
import com.qualator.lib.webview.util.ParamInfo;

import java.util.HashMap;

public class DefaultUTInterceptor implements IUTInterceptor {
    private static final int URL_LOAD_EVENT_ID = 3104;
    /**
     * Used only to look up the network state; a null context is reported as a string instead of
     * causing a failure.
     */
    private Context mContext;

    public DefaultUTInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public void trace(ParamInfo paramInfo) {
        if (paramInfo.mParamName == ParamInfo.UT_NAME.UT_PAGE_FINISH) {
            // 渲染成功时打点，提取渲染时长打点
            final UTEventInfo eventInfo = UTEventInfo.newBuilder()
                    .setEventId(3104)
                    .setArg1("loadSuccess")
                    .setArg2(paramInfo.mParamMap.get("url"))
                    .setArg3(paramInfo.mParamMap.get("time"))
                    .build();
            WDUT.trackEvent(eventInfo);
        } else if (paramInfo.mParamName == ParamInfo.UT_NAME.UT_PAGE_ERROR) {
            final HashMap<String, Object> args = new HashMap<>();
            args.put("code", paramInfo.mParamMap.get("errorCode"));
            args.put("error", paramInfo.mParamMap.get("description"));
            // The network state is sampled when the error is reported, not when the load started.
            args.put("network", getNetworkDetailState());

            final UTEventInfo eventInfo = UTEventInfo.newBuilder()
                    .setEventId(URL_LOAD_EVENT_ID)
                    .setArg1("loadFailed")
                    .setArg2(paramInfo.mParamMap.get("failingUrl"))
                    .setArg3(paramInfo.mParamMap.get("time"))
                    .setArgs(args)
                    .build();
            WDUT.trackEvent(eventInfo);
        }
    }

    /**
     * Returns the active network's DetailedState name, such as CONNECTED. It returns "context
     * null" when there is no context, and "unknown" when there is no service or active network or
     * any exception occurs.
     */
    private String getNetworkDetailState() {
        if (mContext == null) {
            return "context null";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.getDetailedState().name();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }
}
