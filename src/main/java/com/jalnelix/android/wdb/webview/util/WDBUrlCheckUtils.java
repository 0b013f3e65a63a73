/*
 * Decides whether a URL from a web page or a scanned code is handled inside the app or sent to an
 * outside browser, using trust, scheme and an APK content type. The processCheck overloads all
 * call the four-argument form. That form handles non-http(s) and trusted URLs inside at once, and
 * otherwise probes the URL with an asynchronous HTTP request: APK responses and failed requests go
 * outside, and every other response goes inside. DefaultResponseCallback maps inside to app
 * navigation and outside to loadUrlExternal, which prefers the stock Android browser when it
 * resolves. Each APK hit is sent as a tracking event tagged with its source.
 */
package com.jalnelix.android.wdb.webview.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.qualator.lib.webview.util.WDUrlCheck;
import com.qualator.lib.webview.util.WDWebUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：URL check 的默认处理
 */
public class WDBUrlCheckUtils {

    private static final String MIME_TYPE_APK = "application/vnd.android.package-archive";
    /**
     * In seconds, and applied only to connecting.
     */
    private static final int CONNECT_TIMEOUT = 2;

    /**
     * Passed as arg2 of the tracking event to tell the download path from the processCheck path.
     */
    private static final String DOWNLOAD_SOURCE_WEBVIEW = "webview";
    private static final String DOWNLOAD_SOURCE_QRCODE = "qrcode";

    //UT 事件 id，下载一些异常的 APK
    private static final int UT_UNSAFE_DOWNLOAD_EVENT_ID = 3506;

    /**
     * 描述：判断是否应该内部处理，主要是针对 download
     *
     * @return true 表示内部处理，false 表示需要外部处理
     */
    public static boolean shouldHandleDownloadInternal(Context context, String url, String mimeType) {
        if (WDUrlCheck.isTrustUrl(url)) {
            return true;
        }
        if (!TextUtils.isEmpty(mimeType) && mimeType.equals(MIME_TYPE_APK)) {
            loadUrlExternal(context, url);
            //随手埋点一个事件
            WDUT.commitEvent(new TraceInfo.TraceBuilder()
                    .setEventId(UT_UNSAFE_DOWNLOAD_EVENT_ID)
                    .setArg1(url)
                    .setArg2(DOWNLOAD_SOURCE_WEBVIEW));
            return false;
        }
        return true;
    }

    public static void processCheck(Context context, String url) {
        processCheck(context, url, new DefaultResponseCallback(context), null);
    }

    public static void processCheck(Context context, String url, IResponseCallback callback) {
        processCheck(context, url, callback, null);
    }

    public static void processCheck(Context context, String url, IResponsePostProcessor postProcessor) {
        processCheck(context, url, new DefaultResponseCallback(context), postProcessor);
    }

    /**
     * 描述：非网络链接或可信链接直接内部处理，否则请求一次，根据 content-type 决定内部或外部处理。
     * postProcessor 用于反馈信号
     */
    public static void processCheck(final Context context, String url,
                                    final IResponseCallback callback, final IResponsePostProcessor postProcessor) {
        // In this case neither the callback nor postProcessor is called.
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        final String finalUrl = url;
        Uri uri = Uri.parse(url);
        if (!isNetworkUri(uri)) {
            callback.processInternal(url);
            if (postProcessor != null) {
                postProcessor.postProcess(true);
            }
            return;
        }
        // The pure form is used only for the trust check; the callback and the request get the
        // full url.
        final String pureUrl = WDWebUtils.getPureUrl(url);
        //只要可信，就可以直接跳
        if (WDUrlCheck.isTrustUrl(pureUrl)) {
            callback.processInternal(url);
            if (postProcessor != null) {
                postProcessor.postProcess(true);
            }
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks on a background thread, so callback and postProcessor must
        // not assume the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 容错逻辑，请求失败时直接跳外部浏览器
                callback.processExternal(finalUrl);
                if (postProcessor != null) {
                    postProcessor.postProcess(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed as soon as its header is read, since the body is never
                // used. A content type with parameters, or any non-success status, still falls
                // through to internal handling.
                if (response != null && response.headers() != null) {
                    String contentType = response.header("content-type");
                    response.close();
                    if (!TextUtils.isEmpty(contentType) && contentType.equals(MIME_TYPE_APK)) {
                        //当提取到包头为 apk 的时候，直接先外跳，上报
                        callback.processExternal(finalUrl);
                        if (postProcessor != null) {
                            postProcessor.postProcess(false);
                        }
                        //随手埋点一个事件
                        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                                .setEventId(UT_UNSAFE_DOWNLOAD_EVENT_ID)
                                .setArg1(finalUrl)
                                .setArg2(DOWNLOAD_SOURCE_QRCODE));
                        return;
                    }
                }
                //否则都默认内部处理
                callback.processInternal(finalUrl);
                if (postProcessor != null) {
                    postProcessor.postProcess(true);
                }
            }
        });
    }

    public interface IResponseCallback {
        void processInternal(String url);
        void processExternal(String url);
    }

    /**
     * postProcess receives true when the URL was handled inside and false when it was sent
     * outside.
     */
    public interface IResponsePostProcessor {
        void postProcess(boolean process);
    }

    public static class DefaultResponseCallback implements IResponseCallback {
        private Context mContext;

        public DefaultResponseCallback(Context context) {
            mContext = context;
        }

        @Override
        public void processInternal(String url) {
            Nav.from(mContext).toUri(url);
        }

        @Override
        public void processExternal(String url) {
            loadUrlExternal(mContext, url);
        }
    }

    /**
     * Matches only the exact lowercase schemes; a null uri yields false.
     */
    private static boolean isNetworkUri(Uri uri) {
        String scheme = getSchemeOrNull(uri);
        return "https".equals(scheme) || "http".equals(scheme);
    }

    private static String getSchemeOrNull(Uri uri) {
        return uri == null ? null : uri.getScheme();
    }

    /**
     * 描述：直接跳到手机的默认浏览器
     */
    public static void loadUrlExternal(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri mUri = Uri.parse(url);
            intent.setData(mUri);
            if (!hasAndroidDefaultBrowser(context, intent)) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the stock browser activity itself when it resolves, and returns true so that the
     * caller does not start a second activity.
     */
    private static boolean hasAndroidDefaultBrowser(Context context, Intent intent) {

        Intent intentAndroidBrowser = new Intent(intent);
        intentAndroidBrowser.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intentAndroidBrowser,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            context.startActivity(intentAndroidBrowser);
            return true;
        }
        return false;
    }
}
