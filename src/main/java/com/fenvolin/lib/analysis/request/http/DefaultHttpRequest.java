/*
 * Produces a fresh map of device and app headers on each call, independent of KDEntity and of any
 * caller-supplied headers, so every request built with it carries the same set of keys.
 */
package com.fenvolin.lib.analysis.request.http;

import android.content.Context;
import android.os.Build;

import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;

import java.util.HashMap;
import java.util.Map;

public class DefaultHttpRequest extends BaseHttpRequest {

    public DefaultHttpRequest(Context context, String requestURL) {
        super(context, requestURL);
    }

    @Override
    protected Map<String, String> getCustomerHeader() {
        HashMap<String, String> headers = new HashMap<String, String>();
        // Numbers become strings by concatenation with an empty string, so a width of 1080 is sent
        // as 1080.
        headers.put("w", AnalysisCommonHeader.getScreenWidth(mContext) + "");
        headers.put("h", AnalysisCommonHeader.getScreenHeight(mContext) + "");
        headers.put("imei", AnalysisCommonHeader.getIMEI(mContext));
        headers.put("imsi", AnalysisCommonHeader.getIMSI(mContext));
        // Spaces are replaced with underscores in brand and model, so those values contain no
        // spaces.
        headers.put("brand", Build.BRAND.replaceAll(" ", "_"));
        headers.put("mid", Build.MODEL.replaceAll(" ", "_"));
        // os carries the numeric Android API level, not a release name.
        headers.put("os", Build.VERSION.SDK_INT + "");
        headers.put("mac", AnalysisCommonHeader.getLocalMacAddress(mContext));
        headers.put("platform", "android");
        headers.put("apiv", AnalysisCommonHeader.getAPIV(mContext));
        headers.put("version", AnalysisCommonHeader.getAppVersion(mContext));
        headers.put("appid", mContext.getPackageName());
        headers.put("build", AnalysisCommonHeader.getBuildNum(mContext));
        headers.put("channel", AnalysisCommonHeader.getAppChannel(mContext) );
        headers.put("isTest", String.valueOf(CommonUtil.getIsTestFlag(mContext)));
        headers.put("isAutoTest", String.valueOf(CommonUtil.getMetaIntData(mContext, "IS_AUTO_TEST")));
        return headers;
    }
}
