/*
 * Builds headers for crash uploads in a new map on every call, ignoring any caller-supplied
 * headers. The map is filled only when a KDEntity is available; otherwise an empty map is
 * returned.
 */
package com.fenvolin.lib.analysis.request.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.CommonParams;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;

import java.util.HashMap;
import java.util.Map;

public class CrashHttpRequest extends BaseHttpRequest {

    public CrashHttpRequest(Context context,String requestURL){
        super(context, requestURL);
    }

    @Override
    protected Map<String, String> getCustomerHeader() {
        // The local map shadows the inherited mHeaders field, which stays untouched.
        Map<String, String> mHeaders = new HashMap<String,String>();
        KDEntity kdEntity = KDEntityHelper.getKDEntity(mContext);
        if (kdEntity != null) {
            String suid = AppContextHolder.isDebug ? kdEntity.suid_debug : kdEntity.suid;
            mHeaders.put("suid", suid);
            mHeaders.put("machineName", kdEntity.machineName);
            // proxy_timestamp is the time the headers are built, in milliseconds.
            mHeaders.put("proxy_timestamp", String.valueOf(System.currentTimeMillis()));
            mHeaders.put("sdk_version", "3.3.0");
            mHeaders.put("isJailBroken", "0");
            mHeaders.put("version", AnalysisCommonHeader.getAppVersion(mContext));
            mHeaders.put("appid", mContext.getPackageName());
            mHeaders.put("platform", "android");
            mHeaders.put("channel", AnalysisCommonHeader.getAppChannel(mContext));
            // Spaces in the model name become underscores, so Model X 2 is sent as Model_X_2.
            mHeaders.put("mid", Build.MODEL.replaceAll(" ", "_"));
            // A missing user id is sent as unknown.
            mHeaders.put("userid", TextUtils.isEmpty(CommonParams.userId) ? "unknown" : CommonParams.userId);
        }
        return mHeaders;
    }
}
