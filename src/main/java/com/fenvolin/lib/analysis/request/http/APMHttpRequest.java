/*
 * Supplies the headers for APM requests by extending the caller's header map with session,
 * network, location and device identity values whenever a KDEntity is available. Identity values
 * pass through checkParams, which reports unreadable text as a custom event but always sends the
 * value unchanged.
 */
package com.fenvolin.lib.analysis.request.http;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.CommonParams;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.fenvolin.lib.statistics.SessionPrefs;

import java.util.HashMap;
import java.util.Map;

public class APMHttpRequest extends BaseHttpRequest {

    public APMHttpRequest(Context context, HashMap<String,String> headers, String requestUrl) {
        super(context, requestUrl);
        // The caller's map is kept by reference, so headers added later also appear in it.
        this.mHeaders = headers;
    }

    @Override
    protected Map<String, String> getCustomerHeader() {
        if(mHeaders == null){
            mHeaders = new HashMap<String,String>();
        }
        KDEntity entity = KDEntityHelper.getKDEntity(mContext);
        // Without a KDEntity no extra headers are added, and only the caller's entries, or an
        // empty map, are returned.
        if (entity != null) {
            mHeaders.put("session_id", SessionPrefs.getString(mContext,"session_id"));
            mHeaders.put("mac", AnalysisCommonHeader.getLocalMacAddress(mContext));
            mHeaders.put("network", AnalysisCommonHeader.getNetworkType(mContext));
            mHeaders.put("net_subtype", AnalysisCommonHeader.getNetSubType(mContext));
            mHeaders.put("machine_name", entity.machineName);
            mHeaders.put("imsi",  AnalysisCommonHeader.getIMSI(mContext));
            // Empty or null coordinates are sent as 0.0 rather than left blank.
            mHeaders.put("latitude", TextUtils.isEmpty(CommonParams.latitude) ? "0.0" : CommonParams.latitude);
            mHeaders.put("longitude", TextUtils.isEmpty(CommonParams.longitude) ? "0.0" : CommonParams.longitude);
            mHeaders.put("cuid", checkParams("cuid", entity.cuid));

            // Debug builds, as flagged in AppContextHolder, report suid_debug instead of suid.
            String suid = AppContextHolder.isDebug ? entity.suid_debug
                    : entity.suid;
            mHeaders.put("suid", checkParams("suid", suid));
            mHeaders.put("guid", checkParams("guid", CommonParams.guid));

            mHeaders.put("isTest", String.valueOf(CommonUtil.getIsTestFlag(mContext)));
            mHeaders.put("isAutoTest",String.valueOf(CommonUtil.getMetaIntData(mContext, "IS_AUTO_TEST")));
        }
        return mHeaders;
    }

    /**
     * Only cuid, suid and guid pass through here. Any exception from the report is logged and
     * swallowed, so a failure there never stops the header from being built.
     */
    private String checkParams(String key,String value){
        logger.d("checkParams key=" + key + " value=" + value);
        if (CommonUtil.isGarbled(value)) {
            //乱码记录接口请求信息
            CommonUtil.getDefaultLogger().d(key + " is garbled: " + value);
            try{
                sendGarbledParams(key, value, "APM", CommonParams.userId);
            }catch (Exception e){
                logger.e("checkParams error" );
            }
        }
        return value;
    }
}
