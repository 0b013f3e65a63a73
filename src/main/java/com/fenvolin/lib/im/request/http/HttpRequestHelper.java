package com.fenvolin.lib.im.request.http;

import com.fenvolin.lib.im.request.IHttpRespHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 发送不走 thor 的 HTTP 请求：参数以 JSON 体 POST 到 url
 */
public class HttpRequestHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final HttpRequestHelper sInstance = new HttpRequestHelper();

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static HttpRequestHelper getInstance() {
        return sInstance;
    }

    public void asyncSendRequest(HttpRequestProxy proxy, final IHttpRespHandler handler) {
        if (proxy.getUrl() == null) {
            if (handler != null) {
                handler.onError(-1, "url is null");
            }
            return;
        }
        JSONObject body = new JSONObject(proxy.getParamsMap());
        Request.Builder builder = new Request.Builder().url(proxy.getUrl())
                .post(RequestBody.create(JSON, body.toString()));
        for (Map.Entry<String, String> header : proxy.getHeadersp().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (handler != null) {
                    handler.onError(-1, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                if (handler == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    handler.onSuccess(text);
                } else {
                    handler.onError(response.code(), text);
                }
            }
        });
    }
}
