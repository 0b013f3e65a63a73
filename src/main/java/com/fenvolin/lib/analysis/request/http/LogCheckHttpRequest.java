/*
 * Builds the headers for log check requests with the same keys and sources as the event report
 * request, including the report endpoint as the url value. It starts from its own map because the
 * constructor accepts no headers.
 */
package com.fenvolin.lib.analysis.request.http;

import android.content.Context;

import com.fenvolin.lib.analysis.Constants;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.CommonParams;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.fenvolin.lib.statistics.SessionPrefs;

import java.util.HashMap;
import java.util.Map;

public class LogCheckHttpRequest extends BaseHttpRequest {

    public LogCheckHttpRequest(Context context, String requestURL) {
        super(context, requestURL);
    }

    @Override
    protected Map<String, String> getCustomerHeader() {
        // The map is created on first use and kept in the field, so later calls overwrite the same
        // keys in it.
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }
        KDEntity kdEntity = KDEntityHelper.getKDEntity(mContext);
        // Without a KDEntity nothing is added, so a first call returns an empty map.
        if (kdEntity != null) {
            String suid = AppContextHolder.isDebug ? kdEntity.suid_debug : kdEntity.suid;
            mHeaders.put("suid", suid);
            mHeaders.put("cuid", kdEntity.cuid);
            mHeaders.put("guid", CommonParams.guid);
            mHeaders.put("imei", kdEntity.imei);
            mHeaders.put("proxy_timestamp", String.valueOf(System.currentTimeMillis()));
            mHeaders.put("machineName", kdEntity.machineName);
            // This names the report endpoint, not the URL this request is sent to.
            mHeaders.put("url", Constants.RequestUrl.REQUEST_URL_REPORT);
            mHeaders.put("sessionid", SessionPrefs.getString(mContext, "session_id"));
            mHeaders.put("network", AnalysisCommonHeader.getNetworkType(mContext));
            mHeaders.put("netsubtype", AnalysisCommonHeader.getNetSubType(mContext));
            mHeaders.put("appstatus", AnalysisCommonHeader.getAppStatus(mContext));
            mHeaders.put("isTest",String.valueOf(CommonUtil.getIsTestFlag(mContext)));
        }
        return mHeaders;
    }
}
