/*
 * Uploads a batch of LogEntry records as one POST through a pluggable HTTP client, chosen once
 * when the class loads. Each entry's log string is parsed into a JSON array, which is sent as
 * plain UTF-8 in Daily and Pre and encoded and encrypted otherwise. The upload counts as done only
 * when the reply is HTTP 200 and its JSON "status" is 0. The outcome goes to the callback, and
 * tracking event 3103 records it along with the time taken and the bytes received, or the cause
 * when an exception is thrown.
 */
package framework.upload;

import android.net.TrafficStats;
import android.text.TextUtils;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.core.LogEncryptor;

import framework.tracking.TrackConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * httpclient 升级策略
 *
 * <p>1.封装了不同client的客户端，但需要自己依赖对应的client。
 */
public class HttpClientUploader extends BaseUploader<List<LogEntry>> {

    /**
     * Shared by all instances and set only by the static block below. The last factory lookup is
     * not wrapped, so if it throws as well, the class fails to initialise.
     */
    private static HttpClient httpClient;

    static {
        // 按顺序尝试 Cronet、OkHttp，最后回退到 HttpUrlConnection 实现。
        try {
            // Throwable is caught so that any error from a factory lookup, not just exceptions,
            // moves on to the next candidate.
            httpClient =
                    com.jalnelix.android.lib.client.core.HttpClientFactory.PROVIDER
                            .getHttpClientFactory(
                                    "com.jalnelix.android.lib.client.cronet.CronetClientFactory", null)
                            .getHttpClient();
        } catch (Throwable t) {
            try {
                httpClient =
                        com.jalnelix.android.lib.client.core.HttpClientFactory.PROVIDER
                                .getHttpClientFactory(
                                        "com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory", null)
                                .getHttpClient();
            } catch (Throwable t2) {
                httpClient =
                        com.jalnelix.android.lib.client.core.HttpClientFactory.PROVIDER
                                .getHttpClientFactory(
                                        "com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory",
                                        null)
                                .getHttpClient();
            }
        }
    }

    @Override
    public void upload(List<LogEntry> logs, Callback<List<LogEntry>> callback) {
        // A null or empty list returns without calling the callback at all.
        if (logs == null || logs.isEmpty()) {
            return;
        }

        try {
            JSONArray array = new JSONArray();
            for (LogEntry log : logs) {
                // Empty log strings are skipped and unparseable ones are printed and dropped.
                // Example: three entries, one empty and one invalid, give an array of one item,
                // but the callback still receives all three.
                if (TextUtils.isEmpty(log.log)) {
                    continue;
                }
                try {
                    array.put(new JSONObject(log.log));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // If no entry survived parsing, onError gets "JSON parse failed!" and no request is
            // made.
            final String json = array.toString();

            /** 如果是空数据日志不上报 */
            if (array.length() == 0) {
                if (callback != null) {
                    callback.onError(logs, new RuntimeException("JSON parse failed!"));
                }
                return;
            }

            // Daily and Pre send readable JSON, matching the no_decrypt=true query that UploadUrls
            // adds for those environments.
            byte[] reqData =
                    WDUT.getEnv() == WDUT.Env.Daily || WDUT.getEnv() == WDUT.Env.Pre
                            ? json.getBytes("UTF-8")
                            : LogEncryptor.encrypt(com.jalnelix.android.lib.ut.core.LogEncoder.encode(json));

            /** 开始请求时间 */
            long beginMillis = System.currentTimeMillis();
            /** 开始请求时使用的流量 */
            long reqBeginMobile = TrafficStats.getUidRxBytes(android.os.Process.myUid());

            // The start time and the app's received-byte count are taken before the body is built
            // and the call runs, so reportUpload can measure the request. getUidRxBytes counts
            // every byte received by this app's uid, not only this request's.
            com.jalnelix.android.lib.client.core.RequestBody body =
                    httpClient.createRequestBody("application/octet-stream", reqData);

            // request
            com.jalnelix.android.lib.client.core.Request request =
                    new com.jalnelix.android.lib.client.core.Request();
            request.setUrl(UploadUrls.getLogUrl());
            request.setMethod("POST");
            request.setBody(body);

            // execute returns the response directly, so upload blocks the calling thread until the
            // exchange completes.
            com.jalnelix.android.lib.client.core.Response response = httpClient.execute(request);

            if (response.getStatusCode() == 200) {
                com.jalnelix.android.lib.client.core.ResponseBody responseBody = response.getBody();
                String message = "";
                try {
                    JSONObject result = new JSONObject(responseBody.string());
                    // A reply without an integer "status" throws here and ends with onError "Data
                    // parse failed!".
                    int statusCode = result.getInt("status");
                    // A reply without "message" leaves the message empty.
                    message = result.optString("message");

                    // On success the finally block still closes the body before the return takes
                    // effect.
                    if (statusCode == 0) { // 等于0才是真正上报成功了
                        if (callback != null) {
                            callback.onSuccess(logs);
                        }

                        reportUpload(
                                beginMillis,
                                body.contentLength(),
                                logs.size(),
                                reqBeginMobile,
                                response.getStatusCode() == 200);
                        return;
                    }
                } catch (Exception e) {
                    com.jalnelix.android.lib.ut.util.LogUtil.log("Response parse error -> " + e.getMessage());
                } finally {
                    // The finally block runs on every path through the 200 branch, including the
                    // early return after success.
                    if (responseBody != null) {
                        try {
                            responseBody.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached when the status is non-zero or the reply could not be parsed. Example:
                // {"status":1,"message":"busy"} gives onError("busy"), while an empty message
                // gives "Data parse failed!".
                if (callback != null) {
                    callback.onError(
                            logs,
                            new RuntimeException(TextUtils.isEmpty(message) ? "Data parse failed!" : message));
                }
            } else {
                // Non-200 replies are closed without reading their body.
                response.close();
                if (callback != null) {
                    callback.onError(logs, new RuntimeException("Data request failed!"));
                }
            }

            // The success flag reflects only the HTTP 200 check, so a 200 reply with a non-zero
            // status is still reported as "success".
            reportUpload(
                    beginMillis,
                    body.contentLength(),
                    logs.size(),
                    reqBeginMobile,
                    response.getStatusCode() == 200);
        } catch (Throwable throwable) {
            // Catches any Throwable from encoding, the network, or a callback. If a callback
            // throws, it then also receives onError. This event has no time or size, only the API,
            // the origin and the cause.
            Map<String, Object> map = new HashMap<>();
            map.put("api", UploadUrls.getLogUrl());
            map.put(TrackConfig.ORIGIN_HEADER_KEY, TrackConfig.TRACK_NAME);
            map.put("cause", String.valueOf(throwable.getMessage()));
            WDUT.trackEvent(
                    new UTEventInfo.Builder()
                            .setEventId(3103)
                            .setArg3("failure")
                            .setArgs(map)
                            .build());
            if (callback != null) {
                callback.onError(logs, throwable);
            }
        }
    }

    /**
     * 上报日常上报监控数据
     *
     * @param beginMillis 上报的开始请求时间
     * @param requestSize 请求大小
     * @param requestCount 请求个数
     * @param reqBeginMobile 开始请求时使用的流量
     * @param success 是否请求成功
     */
    private void reportUpload(
            long beginMillis,
            long requestSize,
            int requestCount,
            long reqBeginMobile,
            boolean success) {
        // Builds the 3103 event: arg1 is elapsed milliseconds, arg2 is received bytes, arg3 is
        // success or failure, and the map holds the API, origin, body size and entry count.
        Map<String, Object> map = new HashMap<>();
        map.put("api", UploadUrls.getLogUrl());
        map.put(TrackConfig.ORIGIN_HEADER_KEY, TrackConfig.TRACK_NAME);
        map.put("request-size", requestSize);
        map.put("request-count", requestCount);
        final long time = System.currentTimeMillis() - beginMillis;
        // Example: 1000 bytes received when the request began and 5000 now gives arg2 "4000".
        final long mobile = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - reqBeginMobile;
        WDUT.trackEvent(
                new UTEventInfo.Builder()
                        .setEventId(3103)
                        .setArg1(String.valueOf(time))
                        .setArg2(String.valueOf(mobile))
                        .setArg3(success ? "success" : "failure")
                        .setArgs(map)
                        .build());
    }
}
