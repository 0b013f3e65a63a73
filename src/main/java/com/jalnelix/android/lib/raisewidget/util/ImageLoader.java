package com.jalnelix.android.lib.raisewidget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnelix.android.lib.executor.VExecutorManager;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches a picture for the widget on an IO thread and decodes it; the callback hears the bitmap
 * or the failure (on that thread).
 */
public final class ImageLoader {

    public interface Callback {
        void onSuccess(Bitmap result);

        void onError(Throwable e);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private ImageLoader() {
    }

    public static void load(Context context, final String url, final Callback callback) {
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public void run() {
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    ResponseBody body = response.body();
                    Bitmap bitmap = response.isSuccessful() && body != null ? BitmapFactory.decodeStream(body.byteStream()) : null;
                    if (bitmap == null) {
                        throw new IOException("no picture at " + url + " (" + response.code() + ")");
                    }
                    callback.onSuccess(bitmap);
                } catch (Throwable e) {
                    callback.onError(e);
                }
            }
        });
    }
}
