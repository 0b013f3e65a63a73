/*
 * Request variant that sends every parameter as one JSON string under the single key "param", and
 * skips the common fields and the signature. For example {a=1, b=2} is sent as
 * param={"a":"1","b":"2"}.
 */
package com.fenvolin.payment.request;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import melrelor.request.Request2;
import melrelor.request.RequestBuilder;

public abstract class JsonParamPaymentRequest<T> extends AbsPaymentRequest<T> {
    public JsonParamPaymentRequest(Context context, Map<String, String> params, ResponseCallback<T> callback) {
        super(context, params, callback);
    }
    @Override
    protected Request2 createRequest() {
        String requestUrl = createRequestHost();
        RequestBuilder builder = null;
        // 0 for GET, 1 for POST
        if (isGetMethod()) {
            builder = new RequestBuilder(context, 0, requestUrl);
        } else {
            builder = new RequestBuilder(context, 1, requestUrl);
        }
        // The caller's map is rewritten in place and then holds only "param". An empty or null map
        // adds no parameters at all.
        if (mParams != null && mParams.size() > 0) {
            String value = toJsonParam(mParams);
            mParams.clear();
            mParams.put("param", value);
            builder.addParams(mParams);
        }
        return builder;
    }
    private String toJsonParam(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return "";
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                for (String key : params.keySet()) {
                    jsonObject.put(key, params.get(key));
                }
            } catch (Exception ignore) {
                return "";
            }
            return jsonObject.toString();
        }
    }
}
