/*
 * Turns a ResultReceiver result into a Callback call on the main thread. BIND_RESULT_CODE yields
 * onSuccess with a map of bind fields, and any other code yields onFailed. With no callback set,
 * results are dropped.
 */
package com.jalnelix.android.lib.wdaccount.community.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.HashMap;
import java.util.Map;

public class BindResultReceiver extends ResultReceiver {

    public static final int BIND_RESULT_CODE = 10086;
    public static final String BIND_NAME = "name";
    public static final String BIND_HEAD = "headImgUrl";
    public static final String BIND_IS_BIND = "isBind";

    private Callback mCallback;

    public interface Callback {
        void onSuccess(Map<String, Object> bindInfo);

        void onFailed();
    }



    public BindResultReceiver(Callback callback) {
        // A Handler on the main looper makes onReceiveResult, and therefore both callbacks, run on
        // the main thread.
        super(new Handler(Looper.getMainLooper()));
        mCallback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == BIND_RESULT_CODE) {
            if (mCallback != null) {
                Map<String, Object> bindInfo = new HashMap<>();
                // Missing strings become empty strings and a missing isBind becomes false, so
                // every key is always present in the map. The keys are the BIND_* values plus uid,
                // the token fields and expires_in.
                bindInfo.put("name", resultData.getString("name",""));
                bindInfo.put("headImgUrl", resultData.getString("headImgUrl",""));
                bindInfo.put("isBind", resultData.getBoolean("isBind"));
                bindInfo.put("uid", resultData.getString("uid",""));
                bindInfo.put("access_token", resultData.getString("access_token",""));
                bindInfo.put("refresh_token", resultData.getString("refresh_token",""));
                bindInfo.put("expires_in", resultData.getString("expires_in",""));
                mCallback.onSuccess(bindInfo);
            }
        } else if (mCallback != null) {
            mCallback.onFailed();
        }
    }

}
