package com.fenvolin.videolib.upload.netcore;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upload server's calls through OkHttp. An answer is {"status": {"code", "message"}, "result": {...}}: a code of
 * 0 or 200 hands the result (or the whole answer when it has none) to onSuccess, any other code, an HTTP error or an
 * unreadable body to onFail; the callback runs on the main thread.
 */
public class VNet {

    public static void postAsync(String url, Map<String, String> params, final INetCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        NetManager.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NetUtil.runInUIThread(() -> callback.onFail(-1, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                parseResponse(response, callback);
            }
        });
    }

    public static void parseResponse(Response response, final INetCallback callback) {
        int code;
        String message;
        JSONObject result = null;
        try {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                code = response.code();
                message = "HTTP " + code;
            } else {
                JSONObject answer = new JSONObject(body);
                JSONObject status = answer.optJSONObject("status");
                code = status == null ? 0 : status.optInt("code", -1);
                message = status == null ? "" : status.optString("message");
                result = answer.optJSONObject("result");
                if (result == null) {
                    result = answer;
                }
            }
        } catch (IOException | JSONException e) {
            code = -1;
            message = String.valueOf(e.getMessage());
        } finally {
            response.close();
        }
        final int finalCode = code;
        final String finalMessage = message;
        final JSONObject finalResult = result;
        NetUtil.runInUIThread(() -> {
            if (finalCode == 0 || finalCode == 200) {
                callback.onSuccess(finalResult);
            } else {
                callback.onFail(finalCode, new Exception(finalMessage));
            }
        });
    }
}
