/*
 * Common base for the encrypted analysis HTTP requests. It turns on gzip, holds the application
 * context and the headers that subclasses fill in getCustomerHeader, fixes the KID, and encrypts
 * post data with CryptoUtil. It also lets subclasses report garbled parameter values as a custom
 * analysis event.
 */
package com.fenvolin.lib.analysis.request.http;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.lib.analysis.net.request.AbsEncryptRequest;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.util.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseHttpRequest extends AbsEncryptRequest {

    protected Map<String,String> mHeaders;
    protected Context mContext;


    public BaseHttpRequest(Context context, String url) {
        super(context, url);
        setShouldGZIP(true);
        if (context != null) {
            // The application context is kept rather than the given one, so a request does not
            // hold on to an Activity. With a null context, mContext stays null.
            mContext = context.getApplicationContext();
        }
    }

    protected void sendGarbledParams(String key,String value,String logType,String userId){
        HashMap<String,String> params = new HashMap<String,String>();
        // A missing user id is reported as unKnown, and the timestamp is the send time in
        // milliseconds.
        params.put("userId",TextUtils.isEmpty(userId)?"unKnown":userId);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("logType",logType);
        AnalysisAgent.sendCustomEvent(AppContextHolder.context, "wvlcltd6dzwzfhnfig", "112001",key+" is garbled:" + value,params);
    }

    @Override
    public String getKID() {
        return "3.0.1";
    }

    @Override
    protected void setKID(String kid) {

    }

    @Override
    public String encryptPostData(byte[] data) {
        String postData = "";
        try {
            postData = CryptoUtil.encrypt(data, "YOUR_ENCRYPTION_KEY");
        } catch (Exception e) {
            postData = "";
        }
        return postData;
    }
}
