/*
 * Fetches images over OkHttp for the Fresco pipeline and lets a URL carry extra request headers in
 * an "x-headers" query parameter. fetch reads and strips that parameter, builds a GET whose
 * response OkHttp may not store in its cache, adds a User-Agent from getUserAgent, and registers a
 * cancellation hook. It then runs the blocking call on the shared io executor. The worker passes
 * the body stream to Fresco's callback, then calls notifySuccess or notifyFailure, which record
 * timing on the fetch state and report stats through ImageStatReporter. The static name fields
 * cache User-Agent parts across all instances.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.util.UrlCacheUtils;
import com.qualator.wdimage.imagelib.util.ImageStatReporter;
import com.qualator.wdimage.imagelib.widget.ImageCallerContext;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomOkHttpNetworkFetcher extends OkHttpNetworkFetcher {
    /**
     * The same client given to the superclass, used here to create each Call.
     */
    private final OkHttpClient client;

    private static final String TAG = "WdOkHttpNetworkFetch";


    /**
     * The io executor from VExecutorManager runs both the blocking call and any cancellation
     * requested on the main thread.
     */
    private Executor executor;

    /**
     * Empty means not looked up yet, so a lookup that yields an empty or null name is repeated on
     * the next request.
     */
    private static String cachedVersionName = "";
    private static String cachedPackageName = "";

    public CustomOkHttpNetworkFetcher(OkHttpClient client) {
        super(client);
        this.client = client;
        executor = VExecutorManager.INSTANCE.io();
    }

    /**
     * 增加x-headers动态请求头解析
     */
    @Override
    public void fetch(final OkHttpNetworkFetcher.OkHttpNetworkFetchState fetchState, final NetworkFetcher.Callback callback) {
        // Start time for the duration that notifySuccess reports.
        fetchState.submitTime = SystemClock.elapsedRealtime();
        HttpUrl parsedUrl = HttpUrl.parse(fetchState.getUri().toString());
        Map<String, String> headersMap = null;
        try {
            // Expected form is URL-safe Base64, without line wrapping, of UTF-8 JSON: an array of
            // objects with string fields "n" and "v", such as [{"n":"A","v":"b"}].
            String xHeaders = parsedUrl.queryParameter("x-headers");

            if (xHeaders != null && xHeaders.length() > 0) {
                // Bad Base64, bad JSON or an entry missing "n" or "v" throws and lands in the
                // catch below; headers collected before the failing entry are kept.
                byte[] decode = Base64.decode(xHeaders, Base64.URL_SAFE | Base64.NO_WRAP);
                String xHeadersStr = new String(decode, "UTF-8");

                JSONArray jsonArray = new JSONArray(xHeadersStr);
                int len = jsonArray.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String n = jsonObject.getString("n");
                        String v = jsonObject.getString("v");
                        // Entries with an empty name or value are skipped, and a later entry with
                        // the same name overwrites the earlier one in the map.
                        if (!TextUtils.isEmpty(n) && !TextUtils.isEmpty(v)) {
                            if (headersMap == null) {
                                headersMap = new HashMap<>();
                            }
                            headersMap.put(n, v);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // A parse failure is only logged, and the request still goes out with whatever headers
            // were collected.
            e.printStackTrace();
        } finally {
            //最后剔除x—header,避免干扰
            if (headersMap != null && headersMap.size() > 0) {
                // The parameter is removed only when at least one header was collected; otherwise
                // the URL is sent unchanged, x-headers included.
                parsedUrl = parsedUrl.newBuilder().removeAllQueryParameters("x-headers").build();
            }

        }

        // Removing User-Agent before adding it leaves a single User-Agent value on the builder.
        Request.Builder requestBuilder = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noStore().build())
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent())
                .addHeader("Referer", "https://android.example")
                .url(parsedUrl)
                .get();
        if (headersMap != null && headersMap.size() > 0) {
            Set<String> keySet = headersMap.keySet();
            for (String key : keySet) {
                // addHeader appends, so an x-headers entry named User-Agent or Referer adds a
                // second value instead of replacing the first.
                requestBuilder.addHeader(key, headersMap.get(key));
            }
        }
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        fetchState.getContext().addCallbacks(
                new BaseProducerContextCallbacks() {
                    @Override
                    public void onCancellationRequested() {
                        // Off the main looper the call is cancelled directly; on it, the cancel is
                        // handed to the executor so it runs off the main thread.
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            call.cancel();
                        } else {
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    call.cancel();
                                }
                            });
                        }
                    }
                });

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                String url = null;
                ResponseBody body = null;
                try {
                    response = call.execute();
                    // The URL of the response's request, which is the final URL after any
                    // redirects OkHttp followed.
                    url = response.request().url().toString();

                    fetchState.responseTime = SystemClock.elapsedRealtime();
                    body = response.body();
                    // A non-2xx status or a missing body counts as failure, reported with the HTTP
                    // code as the status string; the finally block still closes the body after the
                    // return.
                    if (!response.isSuccessful() || body == null) {
                        notifyFailure(
                                fetchState,
                                call,
                                new IOException("Unexpected HTTP code and message is :" + response.message()),
                                String.valueOf(response.code()),
                                callback,
                                url);
                        return;
                    }
                    long contentLength = body.contentLength();
                    // contentLength is -1 when the length is unknown; it is clamped to 0 so the
                    // callback and the stats never get a negative size.
                    if (contentLength < 0) {
                        contentLength = 0;
                    }
                    // The callback has to finish reading the stream before it returns, because the
                    // finally block closes the body right after.
                    callback.onResponse(body.byteStream(), (int) contentLength);
                    notifySuccess(fetchState, (int) contentLength, url);
                    // Stores the final URL under its path.
                    UrlCacheUtils.addUrlToCache(Uri.parse(url).getPath(), url);//添加到缓存
                } catch (Exception e) {
                    // When execute threw there is no response, so the requested URL is reported
                    // and the status code is left empty.
                    if (url == null) {
                        url = call.request().url().toString();
                    }
                    notifyFailure(fetchState, call, e, "", callback, url);
                } finally {
                    if (body != null) {
                        body.close();
                    }
                }
            }
        });
    }

    /**
     * Does nothing, not even calling the callback, when fetchState or its URI is null. Whether the
     * call was cancelled decides the outcome: a cancelled call gets onCancellation and a cancel
     * report even if the exception came from the cancellation itself. The origin URI and no-store
     * flag, "1" or "0", come from an ImageCallerContext when one is present.
     */
    private void notifyFailure(
            OkHttpNetworkFetcher.OkHttpNetworkFetchState fetchState,
            Call call,
            Exception exception, String statusCode, NetworkFetcher.Callback callback, String url) {
        if (fetchState != null && fetchState.getUri() != null) {
            String originalUrl = null;
            String noStoreAvailable = "0";
            if (fetchState.getContext() != null && fetchState.getContext().getCallerContext() instanceof ImageCallerContext) {
                Uri callOriginUri = ((ImageCallerContext) fetchState.getContext().getCallerContext()).getOriginUri();
                if (callOriginUri != null) {
                    originalUrl = callOriginUri.toString();
                }
                if (((ImageCallerContext) fetchState.getContext().getCallerContext()).isNoStoreAvailable()) {
                    noStoreAvailable = "1";
                }
            }
            // Each of these five exception classes gets its own error type code; any other
            // exception gets no type report, only the failure report below.
            if (exception instanceof SSLException) {
                ImageStatReporter.reportErrorType("1", exception.getMessage());
            } else if (exception instanceof SocketTimeoutException) {
                ImageStatReporter.reportErrorType("2", exception.getMessage());
            } else if (exception instanceof ConnectException) {
                ImageStatReporter.reportErrorType("3", exception.getMessage());
            } else if (exception instanceof UnknownHostException) {
                ImageStatReporter.reportErrorType("4", exception.getMessage());
            } else if (exception instanceof IllegalArgumentException) {
                ImageStatReporter.reportErrorType("5", exception.getMessage());
            }
            if (call.isCanceled()) {
                callback.onCancellation();
                ImageStatReporter.reportCancel(originalUrl, url, noStoreAvailable);
            } else {
                callback.onFailure(exception);
                ImageStatReporter.reportFailure(originalUrl, url, statusCode, exception.getMessage(), noStoreAvailable);
            }
        }
    }

    /**
     * Duration is fetchCompleteTime minus submitTime: submitted at 1000 ms and completed at 1350
     * ms reports "350". The status is always "0".
     */
    private void notifySuccess(
            OkHttpNetworkFetcher.OkHttpNetworkFetchState fetchState,
            int size, String url) {
        fetchState.fetchCompleteTime = SystemClock.elapsedRealtime();


        String originalUrl = null;
        String noStoreAvailable = "0";
        if (fetchState.getContext() != null && fetchState.getContext().getCallerContext() instanceof ImageCallerContext) {
            Uri callOriginUri = ((ImageCallerContext) fetchState.getContext().getCallerContext()).getOriginUri();
            if (callOriginUri != null) {
                originalUrl = callOriginUri.toString();
            }
            if (((ImageCallerContext) fetchState.getContext().getCallerContext()).isNoStoreAvailable()) {
                noStoreAvailable = "1";
            }
        }
        ImageStatReporter.reportSuccess(String.valueOf(size),String.valueOf((fetchState.fetchCompleteTime - fetchState.submitTime)),originalUrl, url, "0", noStoreAvailable);

    }


    /**
     * Builds "package/versionName libVersionStr", for example "pkg/1.0 " followed by the library
     * version string. If any step throws, libVersionStr is returned alone.
     */
    private static String getUserAgent() {
        try {
            StringBuilder sb = new StringBuilder();
            if (TextUtils.isEmpty(cachedPackageName)) {
                cachedPackageName = WdImage.getInstance().getContext().getPackageName();
            }
            sb.append(cachedPackageName);
            sb.append("/");
            if (TextUtils.isEmpty(cachedVersionName)) {
                // The package info lookup goes through the PrivacyProxyCall proxy rather than
                // calling PackageManager directly.
                cachedVersionName = PrivacyProxyCall.Proxy.getPackageInfo(
                                WdImage.getInstance().getContext().getPackageManager(),
                                cachedPackageName,
                                0)
                        .versionName;
            }
            sb.append(cachedVersionName);
            sb.append(" ");
            sb.append(WdImage.getInstance().libVersionStr);
            return sb.toString();
        } catch (Exception ex) {
            return WdImage.getInstance().libVersionStr;
        }
    }

}
