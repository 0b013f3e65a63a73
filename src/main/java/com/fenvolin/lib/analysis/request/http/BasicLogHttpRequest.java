/*
 * Builds headers for basic log uploads by adding identity, session, network and location values to
 * the header map supplied by the caller, when a KDEntity is available.
 */
package com.fenvolin.lib.analysis.request.http;

import android.content.Context;

import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.CommonParams;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.fenvolin.lib.statistics.SessionPrefs;

import java.util.HashMap;
import java.util.Map;

public class BasicLogHttpRequest extends BaseHttpRequest {

    public BasicLogHttpRequest(Context context,HashMap<String,String> headers,String requestURL){
        super(context, requestURL);
        mHeaders = headers;
    }

    @Override
    protected Map<String, String> getCustomerHeader() {
        KDEntity kdEntity = KDEntityHelper.getKDEntity(mContext);
        // The map from the constructor is written to directly, so callers must pass a non-null
        // one; it is changed in place and returned.
        if (kdEntity != null) {
            mHeaders.put("cuid", kdEntity.cuid);
            // Debug builds send suid_debug in place of suid.
            String suid = AppContextHolder.isDebug ? kdEntity.suid_debug : kdEntity.suid;
            mHeaders.put("suid", suid);
            mHeaders.put("guid", CommonParams.guid);
            mHeaders.put("machine_name", kdEntity.machineName);
            mHeaders.put("session_id", SessionPrefs.getString(mContext, "session_id"));
            mHeaders.put("network", AnalysisCommonHeader.getNetworkType(mContext));
            mHeaders.put("net_subtype", AnalysisCommonHeader.getNetSubType(mContext));
            // Unlike the APM request, coordinates are passed through as they are, with no 0.0
            // default for empty values.
            mHeaders.put("longitude", CommonParams.longitude);
            mHeaders.put("latitude", CommonParams.latitude);
            mHeaders.put("isTest",String.valueOf(CommonUtil.getIsTestFlag(mContext)));
        }
        return mHeaders;
    }
}
