/*
 * Adds event reporting headers to a caller-supplied map: identity ids, a send timestamp, the
 * session id, network and app status, and the report URL as a header value. All of these are added
 * only when a KDEntity is available.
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

public class EventReportHttpRequest extends BaseHttpRequest {

    public EventReportHttpRequest(Context context, Map<String,String> headers, String requestUrl) {
        super(context, requestUrl);
        this.mHeaders = headers;
    }

    @Override
    protected Map<String, String> getCustomerHeader() {
        // A null map from the caller is replaced so headers can still be added; the new map is
        // kept in the field and reused on later calls.
        if(mHeaders == null){
            mHeaders = new HashMap<String,String>();
        }
        KDEntity entity = KDEntityHelper.getKDEntity(mContext);
        if (entity != null) {
            // Debug builds send suid_debug in place of suid.
            String suid = AppContextHolder.isDebug ? entity.suid_debug : entity.suid;
            mHeaders.put("suid", suid);
            mHeaders.put("cuid", entity.cuid);
            mHeaders.put("guid", CommonParams.guid);
            mHeaders.put("imei", entity.imei);
            // The timestamp is taken each time the headers are built, in milliseconds.
            mHeaders.put("proxy_timestamp", String.valueOf(System.currentTimeMillis()));
            mHeaders.put("machineName", entity.machineName);
            // The url header always names the report endpoint from Constants, whatever URL this
            // request is sent to.
            mHeaders.put("url", Constants.RequestUrl.REQUEST_URL_REPORT);
            mHeaders.put("sessionid", SessionPrefs.getString(mContext,"session_id"));
            mHeaders.put("network", AnalysisCommonHeader.getNetworkType(mContext));
            mHeaders.put("netsubtype", AnalysisCommonHeader.getNetSubType(mContext));
            mHeaders.put("appstatus", AnalysisCommonHeader.getAppStatus(mContext));
            mHeaders.put("isTest",String.valueOf(CommonUtil.getIsTestFlag(mContext)));
        }
        return mHeaders;
    }
}
