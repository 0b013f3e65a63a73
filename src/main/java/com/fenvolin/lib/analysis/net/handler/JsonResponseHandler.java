package com.fenvolin.lib.analysis.net.handler;

import android.text.TextUtils;

import com.fenvolin.lib.analysis.net.excepiton.JsonFormatError;
import com.fenvolin.lib.analysis.net.excepiton.ProxyEmptyError;
import com.fenvolin.lib.analysis.net.request.IRequest;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the body text as JSON. An empty body fails with {@link ProxyEmptyError}, text that is
 * neither an object nor an array with {@link JsonFormatError}; both arrive in
 * {@link #onFailure(IRequest, int, Header[], String, Throwable)}.
 */
public class JsonResponseHandler extends TextReponseHandler {

    public JsonResponseHandler() {
        super();
    }

    public JsonResponseHandler(String charset) {
        super(charset);
    }

    public void onSuccess(IRequest request, int statusCode, Header[] headers, JSONObject response) {}

    public void onSuccess(IRequest request, int statusCode, Header[] headers, JSONArray response) {}

    @Override
    public final void onSuccess(IRequest request, int statusCode, Header[] headers, String responseString) {
        try {
            if (TextUtils.isEmpty(responseString)) {
                throw new ProxyEmptyError("Request was successful, but parse the response data returned empty");
            }
            Object json = parseJson(responseString);
            if (json instanceof JSONObject) {
                onSuccess(request, statusCode, headers, (JSONObject) json);
            } else if (json instanceof JSONArray) {
                onSuccess(request, statusCode, headers, (JSONArray) json);
            } else {
                throw new JsonFormatError("Response cannot be parsed as JSON data，data[" + responseString + "]");
            }
        } catch (Exception e) {
            onFailure(request, statusCode, headers, responseString, e);
        }
    }

    private static Object parseJson(String text) throws Exception {
        String trimmed = text.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            return new JSONTokener(trimmed).nextValue();
        }
        return null;
    }
}
