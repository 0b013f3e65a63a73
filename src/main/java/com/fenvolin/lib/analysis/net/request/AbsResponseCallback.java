/*
 * Adapts the raw JSON callbacks of EncrptResponseHandler into typed results. onSuccess runs the
 * subclass parser, wraps a non-null result together with the optional "path" response header into
 * a ResponseEntity and hands it to onRequestSuccess. Parse failures, null results and transport
 * failures all end in onRequestFail. Both entry points are final, so subclasses work only through
 * the three abstract hooks.
 */
package com.fenvolin.lib.analysis.net.request;

import android.text.TextUtils;

import com.fenvolin.lib.analysis.net.handler.EncrptResponseHandler;
import com.fenvolin.lib.analysis.net.handler.ResponseError;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public abstract class AbsResponseCallback<T> extends EncrptResponseHandler {

    public static class ResponseEntity<ResponseType> {
        public ResponseType response;
        public String path;
    }

    public static class ErrorEntity {
        public ResponseError error;
    }

    /**
     * 请求失败回调函数
     * @param error 请求结果
     */
    protected abstract void onRequestFail(Header[] headers, ResponseError error);

    /**
     * 请求成功回调函数
     * @param responseEntity 请求回调结果
     */
    protected abstract void onRequestSuccess(Header[] headers, ResponseEntity<T> responseEntity);

    /**
     * 解析json对象
     * @param json json对象
     * @return 返回解析对象
     * @throws Exception 可能抛出异常，由框架捕获处理
     */
    protected abstract T parseResponse(JSONObject json) throws Exception;

    @SuppressWarnings({"unchecked"})
    @Override
    public final void onSuccess(IRequest request, Header[] headers, JSONObject json) {
        try {
            // Exceptions from parseResponse and also from onRequestSuccess are caught below, so a
            // throwing success handler is reported through onRequestFail after it has already
            // started.
            Object data = parseResponse(json);
            if (data != null) {
                ResponseEntity<T> entity = new ResponseEntity<T>();
                entity.response = (T) data;
                String path = getPath(headers);
                if (!TextUtils.isEmpty(path)) {
                    entity.path = path;
                }
                onRequestSuccess(headers, entity);
            } else {
                // A null parse result counts as a failure with status 200 and the raw JSON in the
                // message.
                sendRequestFail(request, headers, new ResponseError(request, HttpStatus.SC_OK, 
                        new RuntimeException("Request was successful, but parse the response data returned empty，data[" + json.toString() + "]")));
            }
        } catch (Exception e) {
            sendRequestFail(request, headers, new ResponseError(request, HttpStatus.SC_OK, e));
        }
    }

    @Override
    public final void onFailure(IRequest request, Header[] headers, ResponseError error) {
        sendRequestFail(request, headers, error);
    }

    private void sendRequestFail(IRequest request, Header[] headers, ResponseError error) {
        onRequestFail(headers, error);
        // The failure callback runs first, then the error is logged when present.
        if (error != null) {
            logger.d(error.toString());
        }
    }

    /**
     * 获取header中的path值
     */
    private String getPath(Header[] headers) {
        return getHeaderValue(headers, "path");
    }

    /**
     * 获取header值
     * @param headers header数组
     * @param key key值
     * @return 返回对应key值
     */
    private String getHeaderValue(Header[] headers, String key) {
        // Names match case-insensitively and the first match wins; null headers, an empty key or
        // no match give null.
        if (headers == null || TextUtils.isEmpty(key)) {
            return null;
        } else {
            String value = null;
            for (int i = 0; i < headers.length; i++) {
                if (headers[i].getName().equalsIgnoreCase(key)) {
                    value = headers[i].getValue();
                    break;
                }
            }
            return value;
        }
    }
}
