package com.fenvolin.net.handler;

import android.text.TextUtils;

import com.fenvolin.net.request.IRequest;
import com.fenvolin.net.request.NetResponse;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.Charset;

/**
 * Reads the answer as UTF-8 JSON and hands on the object or array; an empty or non-JSON answer is
 * a failure with the text. The buyer app's request layer overrides the {@link NetResponse} forms,
 * which get the same calls, a failure as an {@link HttpError}.
 */
public class JsonResponseHandler extends ResponseHandler {

    public void onSuccess(IRequest request, int statusCode, Header[] headers, JSONObject response) {
        onSuccess(asNetResponse(request), headers, response);
    }

    public void onSuccess(IRequest request, int statusCode, Header[] headers, JSONArray response) {
        onSuccess(asNetResponse(request), headers, response);
    }

    public void onFailure(IRequest request, int statusCode, Header[] headers, String errorResponse, Throwable error) {
        onFailure(asNetResponse(request), headers, new HttpError(request, statusCode, error));
    }

    public void onSuccess(NetResponse request, Header[] headers, JSONObject response) {
    }

    public void onSuccess(NetResponse request, Header[] headers, JSONArray response) {
    }

    public void onFailure(NetResponse request, Header[] headers, HttpError error) {
    }

    @Override
    public final void onSuccess(IRequest request, int statusCode, Header[] headers, byte[] responseBody) {
        String text = textOf(responseBody);
        try {
            Object json = TextUtils.isEmpty(text) ? null : new JSONTokener(text.trim()).nextValue();
            if (json instanceof JSONObject) {
                onSuccess(request, statusCode, headers, (JSONObject) json);
            } else if (json instanceof JSONArray) {
                onSuccess(request, statusCode, headers, (JSONArray) json);
            } else {
                onFailure(request, statusCode, headers, text, new IllegalStateException("the response is not JSON: " + text));
            }
        } catch (Exception e) {
            onFailure(request, statusCode, headers, text, e);
        }
    }

    @Override
    public final void onFailure(IRequest request, int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(request, statusCode, headers, textOf(responseBody), error);
    }

    private static NetResponse asNetResponse(IRequest request) {
        return request instanceof NetResponse ? (NetResponse) request : null;
    }

    private static String textOf(byte[] data) {
        return data == null ? null : new String(data, Charset.forName("UTF-8"));
    }
}
