/*
 * Uploads a batch of log entries as one JSON array over a shared HttpClient, then reports the
 * result to the caller's callback and as a tracking event. The static initializer chooses the
 * client once per class load by trying three factories in turn. upload parses each entry's log
 * text as a JSON object and builds a payload whose encoding depends on the environment. It POSTs
 * that payload to UploadEndpoints.getLogUrl and counts the batch as delivered only when the HTTP
 * code is 200 and the body's status is 0. trackUpload records timing, received bytes and size
 * after a response arrives.
 */
package melrelor.logupload;

import android.net.TrafficStats;
import android.text.TextUtils;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.RequestBody;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.ResponseBody;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.core.Encryptor;
import com.jalnelix.android.lib.ut.core.LogCompressor;
import com.jalnelix.android.lib.ut.util.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClientUploader extends BaseUploader<List<LogEntry>> {

    /**
     * Every instance shares this client, and only the static block assigns it.
     */
    private static HttpClient client;

    static {
        // 1. 尝试使用 Cronet 实现
        try {
            // Each factory is looked up by class name. Any Throwable here, such as a missing class
            // or a failing getHttpClient, moves on to the next choice.
            HttpClientFactory clientFactory = HttpClientFactory.PROVIDER
                    .getHttpClientFactory("com.jalnelix.android.lib.client.cronet.CronetClientFactory", null);
            client = clientFactory.getHttpClient();
        } catch (Throwable ignoredCronet) {
            // 2. 尝试使用 OkHttp 实现
            try {
                HttpClientFactory clientFactory = HttpClientFactory.PROVIDER
                        .getHttpClientFactory("com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory", null);
                client = clientFactory.getHttpClient();
            } catch (Throwable ignoredOkHttp) {
                // 3. 使用 HttpUrlConnection 实现
                HttpClientFactory clientFactory = HttpClientFactory.PROVIDER
                        .getHttpClientFactory("com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory",
                                null);
                // This last attempt has no catch, so a failure here escapes class initialization.
                client = clientFactory.getHttpClient();
            }
        }
    }

    @Override
    public void upload(List<LogEntry> data, Callback2<List<LogEntry>> callback) {
        // A null or empty batch returns without calling the callback, so the caller gets neither
        // success nor failure.
        if (data == null || data.isEmpty()) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray();
            for (LogEntry entry : data) {
                // Entries with empty log text are skipped silently, and entries whose text is not
                // a JSON object are printed and skipped. The array can therefore hold fewer items
                // than data, but every callback still receives the full data list.
                if (TextUtils.isEmpty(entry.log)) {
                    continue;
                }
                try {
                    JSONObject logObj = new JSONObject(entry.log);
                    jsonArray.put(logObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String json = jsonArray.toString();
            // If no entry parsed, the whole batch fails before any network call and no tracking
            // event is sent.
            if (jsonArray.length() == 0) {
                if (callback != null) {
                    callback.onFailure(data, new RuntimeException("JSON parse failed!"));
                }
                return;
            }

            // daily/pre 环境不加密
            boolean isDailyOrPre = WDUT.getEnv() == WDUT.Env.Daily || WDUT.getEnv() == WDUT.Env.Pre;
            // Daily and Pre send plain UTF-8 JSON, which matches the no_decrypt query that
            // getLogUrl appends for those environments. Every other environment compresses the
            // text first and then encrypts it.
            byte[] payload = isDailyOrPre
                    ? json.getBytes("UTF-8")
                    : Encryptor.encrypt(LogCompressor.compressString(json));

            // The start time and this app's received-byte count are read before the request so
            // trackUpload can report the differences. For example, a start of 1000 ms and an end
            // of 1250 ms gives an elapsed value of "250".
            long beginTime = System.currentTimeMillis();
            long beginFlow = TrafficStats.getUidRxBytes(android.os.Process.myUid());

            // The request body is kept so its contentLength can be reported as request-size
            // afterwards.
            RequestBody requestBody = client.createRequestBody("application/octet-stream", payload);

            Request request = new Request();
            request.setUrl(UploadEndpoints.getLogUrl());
            request.setMethod("POST");
            request.setBody(requestBody);

            // execute returns the Response directly, so upload waits for it and each callback runs
            // before upload returns.
            Response response = client.execute(request);
            // Only an HTTP 200 reads the body. Any other code closes the response and fails the
            // batch without reading it.
            if (response.getStatusCode() == 200) {
                ResponseBody body = response.getBody();
                String message = "";
                try {
                    String bodyString = body.string();
                    JSONObject responseJSONObject = new JSONObject(bodyString);
                    // A missing or non-integer status throws; the catch below logs it, and the
                    // batch gets the generic failure.
                    int status = responseJSONObject.getInt("status");
                    // This runs before status is checked; a body without a "message" key leaves
                    // the message empty.
                    message = responseJSONObject.optString("message");
                    // Status 0 is the only success. The finally block still closes the body even
                    // though this branch returns.
                    if (status == 0) {
                        // 成功
                        if (callback != null) {
                            callback.onSuccess(data);
                        }

                        // Tracking happens here because this return skips the trackUpload call
                        // after the if/else.
                        trackUpload(beginTime, requestBody.contentLength(), data.size(), beginFlow,
                                response.getStatusCode() == 200);
                        return;
                    }
                } catch (Exception responseError) {
                    Logger2.log("Response parse error -> " + responseError.getMessage());
                } finally {
                    if (body != null) {
                        try {
                            body.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 失败
                if (callback != null) {
                    // For a non-zero status, the server's message becomes the exception text when
                    // present; otherwise a fixed text is used.
                    callback.onFailure(data, new RuntimeException(TextUtils.isEmpty(message)
                            ? "Data parse failed!"
                            : message));
                }
            } else {
                response.close();

                // 失败
                if (callback != null) {
                    callback.onFailure(data, new RuntimeException("Data request failed!"));
                }
            }

            // Both failure branches fall through to this call.
            trackUpload(beginTime, requestBody.contentLength(), data.size(), beginFlow,
                    response.getStatusCode() == 200);
        } catch (Throwable error) {
            Map<String, Object> params = new HashMap<>();
            params.put("api", UploadEndpoints.getLogUrl());
            params.put("x-origin", "WindTrack");
            // String.valueOf turns a null message into the text "null" instead of storing null.
            params.put("cause", String.valueOf(error.getMessage()));
            WDUT.trackEvent(new UTEventInfo.Builder()
                    .setEventId(3103)
                    .setArg3("failure")
                    .setArgs(params)
                    .build());

            if (callback != null) {
                callback.onFailure(data, error);
            }
        }
    }

    /**
     * Sends one tracking event under the same event id as the failure path. arg1 is elapsed
     * milliseconds, arg2 is the growth in bytes received by this app's uid since beginFlow (all of
     * the app's traffic in that span), and arg3 is success or failure. The event also carries the
     * endpoint, origin, payload size and entry count.
     */
    private void trackUpload(long beginTime, long requestSize, int requestCount, long beginFlow, boolean isSuccess) {
        Map<String, Object> params = new HashMap<>();
        params.put("api", UploadEndpoints.getLogUrl());
        params.put("x-origin", "WindTrack");
        params.put("request-size", requestSize);
        params.put("request-count", requestCount);
        WDUT.trackEvent(new UTEventInfo.Builder()
                .setEventId(3103)
                .setArg1(String.valueOf(System.currentTimeMillis() - beginTime))
                .setArg2(String.valueOf(TrafficStats.getUidRxBytes(android.os.Process.myUid()) - beginFlow))
                .setArg3(isSuccess ? "success" : "failure")
                .setArgs(params)
                .build());
    }
}
