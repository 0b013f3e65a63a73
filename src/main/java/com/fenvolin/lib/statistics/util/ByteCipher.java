package com.fenvolin.lib.statistics.util;

import android.text.TextUtils;

import com.fenvolin.lib.statistics.SuidRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a {@link SuidRequest} on the calling thread (callers are already on a worker) and hands
 * the JSON answer to the callback. The params travel form-encoded: in the body for POST, in the
 * query for GET.
 */
public final class ByteCipher {

    private static final int TIMEOUT_MS = 15000;

    /** Request-level failure codes; HTTP status codes are passed through as they are. */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_PARSE = -2;

    private ByteCipher() {
    }

    public static void send(SuidRequest request, ResponseCallback callback) {
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            if (callback != null) {
                callback.onError(new ResponseError(ERROR_NETWORK, "empty request"));
            }
            return;
        }
        HttpURLConnection connection = null;
        try {
            String query = encode(request.getParams());
            boolean post = request.getMethod() == SuidRequest.METHOD_POST;
            String url = request.getUrl();
            if (!post && query.length() > 0) {
                url += (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            } else {
                connection.setRequestMethod("GET");
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                if (callback != null) {
                    callback.onError(new ResponseError(code, connection.getResponseMessage()));
                }
                return;
            }
            String body = read(connection.getInputStream());
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(new ResponseError(ERROR_PARSE, "not json: " + body));
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(json);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(new ResponseError(ERROR_NETWORK, String.valueOf(e.getMessage())));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    public interface ResponseCallback {
        void onSuccess(JSONObject response);

        void onError(ResponseError error);
    }

    public static class ResponseError {
        public final int code;
        public final String message;

        public ResponseError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
