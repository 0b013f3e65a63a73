package com.fenvolin.net.handler;

import android.text.TextUtils;

import com.fenvolin.net.request.IRequest;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.Charset;

/**
 * Reads the answer as UTF-8 JSON and hands on the object or array; an empty or non-JSON answer is
 * a failure with the text.
 */
public class JsonResponseHandler extends DefaultResponseHandler {

    public void onSuccess(IRequest request, int statusCode, Header[] headers, JSONObject response) {
    }

    public void onSuccess(IRequest request, int statusCode, Header[] headers, JSONArray response) {
    }

    public void onFailure(IRequest request, int statusCode, Header[] headers, String errorResponse, Throwable error) {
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

    private static String textOf(byte[] data) {
        return data == null ? null : new String(data, Charset.forName("UTF-8"));
    }
}
