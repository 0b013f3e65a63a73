/*
 * Adapts JsonResponseHandler to array replies: network success and failure are routed to
 * onRequestSuccess or onRequestFail. A non-null parsed result and the optional path header go into
 * a ResponseEntity. A thrown parse error or a null result becomes an HttpError with status 200, is
 * reported as a failure and then logged.
 */
package com.fenvolin.qualator.buyer.request;

import android.text.TextUtils;

import com.fenvolin.net.handler.HttpError;
import com.fenvolin.net.handler.JsonResponseHandler;
import com.fenvolin.net.request.NetResponse;

import org.apache.http.Header;
import org.json.JSONArray;

public abstract class AbstractResponseJsonArrayCallback<T> extends JsonResponseHandler {

    @Override
    public final void onFailure(NetResponse req,Header[] header,HttpError error) {
        sendRequestFail(req,header,error);
    }

    @Override
    public final void onSuccess(NetResponse req,Header[] header,JSONArray response) {
        // getJSONObject(0) throws for an empty array or a non-object first element, which the
        // catch below reports as a status-200 failure.
        try{
            // 首个元素必须是JSONObject，否则按失败处理
            response.getJSONObject(0);
            T resp = parseResponse(response);
            if(resp != null){
                ResponseEntity<T> responseEntity = new ResponseEntity<>();
                responseEntity.response = resp;
                String path = getPath(header);
                if(!TextUtils.isEmpty(path)){
                    responseEntity.path = path;
                }
                onRequestSuccess(header,responseEntity);
            }else{
                HttpError error = new HttpError(req,200, new RuntimeException("Request was successful, but parse the response data returned empty，data[" + response.toString() + "]"));
                sendRequestFail(req,header,error);
            }
        }catch(Exception e){
            HttpError error = new HttpError(req,200,e);
            sendRequestFail(req,header,error);
        }
    }

    /**
     * Parse successful response.
     *
     * @param response Response from the server
     * @return Parsed object
     * @throws Exception
     */
    protected abstract T parseResponse(JSONArray response) throws Exception;

    /**
     * Request 'onSuccess' callback
     * @param responseEntity Parsed response from the server
     */
    protected abstract void onRequestSuccess(Header[] header,ResponseEntity<T> responseEntity);

    /**
     * 　Request 'onFail' callback
     * @param error
     */
    protected abstract void onRequestFail(Header[] header,HttpError error);

    /**
     * The subclass callback runs first, and only a non-null error is logged afterwards.
     */
    private void sendRequestFail(NetResponse req,Header[] header,HttpError error){
        onRequestFail(header,error);
        if(error!=null){
            logger.e(error.toString());
        }
    }

    /**
     * 获取响应头中的path参数
     * @param header　响应头
     * @return
     */
    private String getPath(Header[] header){
        return getHeaderValue(header,"path");
    }

    /**
     * Names match case-insensitively and the first match wins; null headers or no match give null.
     */
    private String getHeaderValue(Header[] header,String key) {
        if (header != null && !TextUtils.isEmpty(key)) {
            for (int i = 0; i < header.length; ++i) {
                if (header[i].getName().equalsIgnoreCase(key)) {
                    return header[i].getValue();
                }
            }
        }
        return null;
    }

    /**
     * Filled by AbstractBusinessJsonArrayRequest.onFail and handed to ResponseCallback.onFail.
     */
    public static class ErrorEntity{
        public HttpError error;
        /**
         * 原始请求
         */
        public AbstractBusinessJsonArrayRequest originalReq;
    }

    /**
     * path stays null unless the response has a non-empty path header.
     */
    public static class ResponseEntity<ResponseType>{
        public String  path;
        public ResponseType response;
    }
}
