package com.fenvolin.lib.analysis.request;

import com.fenvolin.lib.analysis.net.handler.JsonResponseHandler;
import com.fenvolin.lib.analysis.net.handler.ResponseError;
import com.fenvolin.lib.analysis.net.request.AbsResponseCallback;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * An analysis request whose encrypted JSON answer is parsed by {@link #parseResponse} and handed
 * to the {@link ResponseCallback}, unless the request was cancelled meanwhile.
 */
public abstract class AbsAnalysisRequest<T> extends BaseAnalysisRequest<T> {

    public AbsAnalysisRequest(Map<String, String> params, ResponseCallback<T> callback) {
        super(params, callback);
    }

    @Override
    protected JsonResponseHandler createCallback() {
        return new AbsResponseCallback<T>() {
            @Override
            protected void onRequestFail(Header[] headers, ResponseError error) {
                AbsAnalysisRequest.this.onFail(error);
            }

            @Override
            protected void onRequestSuccess(Header[] headers, ResponseEntity<T> responseEntity) {
                AbsAnalysisRequest.this.onSuccess(headers, responseEntity);
            }

            @Override
            protected T parseResponse(JSONObject json) throws Exception {
                return AbsAnalysisRequest.this.parseResponse(json);
            }
        };
    }
}
