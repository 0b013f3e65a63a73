/*
 * Acts as a process-wide singleton front for the VAP network SDK. init builds the adapter manager,
 * two OkHttp clients and the static settings on VapClient, and most other members depend on that
 * having run. Requests go through VapProxy for registered Thor scopes or through VapClient
 * otherwise, either synchronously or on VapExecutor, and they are skipped until isInited is true.
 * WebView support turns a VAP-shaped URL, or interface coordinates, into a GET VapRequest whose
 * serialized context and request travel in the edata query parameter. The OkHttp clients, the
 * external interceptor list and the provided cache are static and survive repeated init calls.
 */
package com.qualator.network.vap.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.geili.fenvolin.util.EncodeUtil;
import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.adapter.CoreAdapter;
import com.jalnelix.android.lib.adapter.DebugAdapter;
import com.jalnelix.android.lib.adapter.DefaultMonitorAdapter;
import com.jalnelix.android.lib.adapter.DefaultNetworkAdapter;
import com.jalnelix.android.lib.adapter.DefaultReportAdapter;
import com.jalnelix.android.lib.adapter.HttpDnsAdapter;
import com.jalnelix.android.lib.adapter.HttpDnsResolver;
import com.jalnelix.android.lib.adapter.NetworkMonitorAdapter;
import com.jalnelix.android.lib.adapter.ReportAdapter;
import com.jalnelix.android.lib.adapter.ThorNetworkAdapter;
import com.jalnelix.android.lib.protocol.thor.ThorConfig;
import com.jalnelix.android.lib.protocol.thor.ThorLogInterceptor;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.vap.android.BaseRequest;
import com.jalnelix.vap.android.PublicContext;
import com.jalnelix.vap.android.StringUtils;
import com.jalnelix.vap.android.ThorScopes;
import com.jalnelix.vap.android.VapClient;
import com.jalnelix.vap.android.VapInterceptors;
import com.jalnelix.vap.android.VapProxy;
import com.jalnelix.vap.android.http.VapOkHttpClient;
import com.jalnelix.vap.android.http.VapRequest;
import com.jalnelix.vap.android.interceptor.ContextInterceptor;
import com.jalnelix.vap.android.interceptor.HeaderInterceptor;
import com.jalnelix.vap.android.interceptor.HeaderInterceptorV2;
import com.jalnelix.vap.android.interceptor.UrlInterceptor;
import com.qualator.network.vap.core.configuration.VapConfiguration;
import com.qualator.network.vap.core.configuration.env.VapEnvironment;
import com.qualator.network.vap.core.configuration.provider.HeaderProvider;
import com.qualator.network.vap.core.configuration.provider.ParamProvider;
import com.qualator.network.vap.interceptor.LoggerInterceptor;
import com.qualator.network.vap.interceptor.RequestInterceptor;
import com.qualator.network.vap.interceptor.ResponseInterceptor;
import com.qualator.network.vap.interceptor.VapProviderInterceptor;
import com.qualator.network.vap.util.AppIdUtils;
import com.qualator.network.vap.util.VapExecutor;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * Vap几何SDK的入口类，首次使用必须调用
 * {@link #init(android.content.Context,com.qualator.network.vap.core.configuration.VapConfiguration)}
 * 进行初始化。
 */
@Deprecated
public class VapCore {

    // private constructor
    private VapCore() {
    }

    /**
     * Null until init reads the HTTPDNS switch without throwing. init treats that null the same as
     * true.
     */
    public Boolean getABTestHttpDNS() {
        return enableHttpDNS;
    }

    /**
     * Null until init reads the HTTP2 switch. In init a null value defers to
     * configuration.isForceHttp1(), while an explicit false forces HTTP/1.1.
     */
    public Boolean getABTestHttp2() {
        return enableHttp2;
    }

    /**
     * 获取Adaptee管理器
     */
    public AdapteeManager getAdapteeManager() {
        // Null before the first init. Each init replaces it with a new manager, so a reference
        // kept from earlier still holds the old adapters.
        return adapteeManager;
    }

    public VapProviderInterceptor getVapProviderInterceptor() {
        // Null before init. Each init creates a new instance and hands it to the builder, so a
        // reference kept from an earlier init is not the one in the current client.
        return vapProviderInterceptor;
    }

    private static final String TAG = "VapCore";

    public void log(String msg) {
        log(TAG, msg);
    }

    public void log(String tag, String msg) {
        // Nothing is printed before init, because mConfiguration is still null. Nothing is printed
        // when debug is off or when either tag or msg is empty. Output always goes through Log.e.
        if (mConfiguration != null && mConfiguration.isDebug()) {
            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
                Log.e(tag, msg);
            }
        }
    }

    /**
     * Reads the static VapClient.appId written by init: the configured appId or, when that was
     * empty, the AppIdUtils fallback.
     */
    public String getAppId() {
        return VapClient.appId;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Double-checked locking. The volatile mInstance makes the instance created inside the
     * synchronized block visible to threads that take the unlocked fast path.
     */
    public static VapCore getInstance() {
        if (mInstance == null) {
            synchronized (VapCore.class) {
                if (mInstance == null) {
                    mInstance = new VapCore();
                }
            }
        }
        return mInstance;
    }

    public String getVapHost() {
        // Falls back to a fixed default host until init has set both context and configuration.
        // After that, VapEnvironment picks the host for the configured environment.
        String host = "vap.gw.shop.example";
        if (mContext != null && mConfiguration != null) {
            host = VapEnvironment.getHost(mContext, mConfiguration.getEnv());
        }
        return host;
    }

    public String getVapUrl() {
        // Scheme-qualified counterpart of getVapHost with the same fallback rule. init copies this
        // value into VapClient.vapUrl.
        String host = "https://vap.gw.shop.example";
        if (mContext != null && mConfiguration != null) {
            host = VapEnvironment.getUrl(mContext, mConfiguration.getEnv());
        }
        return host;
    }

    /**
     * 获取VAP使用的{@link OkHttpClient}，直接引用使用即可。
     */
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public VapConfiguration getConfiguration() {
        return mConfiguration;
    }

    /**
     * Before the first init mContext is null, so the configuration is ignored. Afterwards this
     * reruns the whole init, which rebuilds both clients and sends the init broadcast again.
     */
    public void setConfiguration(VapConfiguration configuration) {
        if (mContext != null) {
            init(mContext, configuration);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 设置全局的Header拦截器
     */
    public void setHeaderInterceptor(HeaderInterceptor headerInterceptor) {
        // Stores into the static VapInterceptors registry, so the interceptor applies to every
        // caller of VapCore.
        VapInterceptors.setHeaderInterceptor(headerInterceptor);
    }

    /**
     * 获取全局的Header拦截器
     */
    public HeaderInterceptor getHeaderInterceptor() {
        return VapInterceptors.getHeaderInterceptor();
    }

    /**
     * 设置全局的Context拦截器
     */
    public void setContextInterceptor(ContextInterceptor contextInterceptor) {
        VapInterceptors.setContextInterceptor(contextInterceptor);
    }

    /**
     * 获取全局的Context拦截器
     */
    public ContextInterceptor getContextInterceptor() {
        return VapInterceptors.getContextInterceptor();
    }

    /**
     * 添加Header拦截器
     */
    @Deprecated
    public void addHeaderInterceptor(String scope, String interfaceName, String version, HeaderInterceptor headerInterceptor) {
        // V1 and V2 header interceptors are added, read, removed and cleared through separate
        // VapInterceptors methods, so a V1 call leaves V2 entries untouched.
        VapInterceptors.addHeaderInterceptor(scope, interfaceName, version, headerInterceptor);
    }

    /**
     * 获取全部的Header拦截器
     */
    @Deprecated
    public List<HeaderInterceptor> getHeaderInterceptors(String scope, String interfaceName, String version) {
        return VapInterceptors.getHeaderInterceptors(scope, interfaceName, version);
    }

    /**
     * 移除多个Header拦截器
     */
    @Deprecated
    public void removeHeaderInterceptors(String scope, String interfaceName, String version) {
        VapInterceptors.removeHeaderInterceptors(scope, interfaceName, version);
    }

    /**
     * 清空全部Header拦截器
     */
    @Deprecated
    public void clearHeaderInterceptors() {
        VapInterceptors.clearHeaderInterceptors();
    }

    /**
     * 添加Header拦截器
     */
    public void addHeaderInterceptorV2(String scope, String interfaceName, String version, HeaderInterceptorV2 headerInterceptor) {
        VapInterceptors.addHeaderInterceptorV2(scope, interfaceName, version, headerInterceptor);
    }

    /**
     * 获取全部的Header拦截器
     */
    public List<HeaderInterceptorV2> getHeaderInterceptorsV2(String scope, String interfaceName, String version) {
        return VapInterceptors.getHeaderInterceptorsV2(scope, interfaceName, version);
    }

    /**
     * 移除多个Header拦截器
     */
    public void removeHeaderInterceptorsV2(String scope, String interfaceName, String version) {
        VapInterceptors.removeHeaderInterceptorsV2(scope, interfaceName, version);
    }

    /**
     * 清空全部Header拦截器
     */
    public void clearHeaderInterceptorsV2() {
        VapInterceptors.clearHeaderInterceptorsV2();
    }

    /**
     * 添加Url拦截器
     */
    public void addUrlInterceptor(String scope, String interfaceName, String version, UrlInterceptor urlInterceptor) {
        VapInterceptors.addUrlInterceptor(scope, interfaceName, version, urlInterceptor);
    }

    /**
     * 获取指定接口的Url拦截器
     */
    public List<UrlInterceptor> getUrlInterceptors(String scope, String interfaceName, String version) {
        return VapInterceptors.getUrlInterceptors(scope, interfaceName, version);
    }

    /**
     * 移除指定接口的Url拦截器
     */
    public void removeUrlInterceptors(String scope, String interfaceName, String version) {
        // Makes the same VapInterceptors.removeInterceptors call, with the same key, as
        // removeContextInterceptors.
        VapInterceptors.removeInterceptors(scope, interfaceName, version);
    }

    /**
     * 清空全部的Url拦截器
     */
    public void clearUrlInterceptors() {
        // Makes the same VapInterceptors.clearInterceptors call as clearContextInterceptors.
        VapInterceptors.clearInterceptors();
    }

    /**
     * 添加Context级拦截器
     */
    public void addContextInterceptor(String scope, String interfaceName, String version, ContextInterceptor contextInterceptor) {
        VapInterceptors.addContextInterceptor(scope, interfaceName, version, contextInterceptor);
    }

    /**
     * 获取指定接口的Context拦截器集合
     */
    public List<ContextInterceptor> getContextInterceptors(String scope, String interfaceName, String version) {
        return VapInterceptors.getContextInterceptors(scope, interfaceName, version);
    }

    /**
     * 移除指定接口的Context拦截器
     */
    public void removeContextInterceptors(String scope, String interfaceName, String version) {
        VapInterceptors.removeInterceptors(scope, interfaceName, version);
    }

    /**
     * 清空所有的Context拦截器
     */
    public void clearContextInterceptors() {
        VapInterceptors.clearInterceptors();
    }

    /**
     * 验证一个URL是否为vap服务URL
     */
    public boolean isVapURL(String url) {
        // Empty input returns false at once. Any exception below is swallowed, and the method then
        // returns false.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean isVapUrl = false;
        HttpUrl uri;
        try {
            uri = HttpUrl.f(url);
            if (uri == null) {
                return false;
            }
            // 获取scheme
            String scheme = uri.b();
            // 获取目标服务器地址
            String host = uri.f();

            // Before init, this compares against the fixed default host. The comparison uses
            // TextUtils.equals, so it is exact and case-sensitive.
            String compareHost = getVapHost();
            if (scheme != null && (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http"))) {
                if (!TextUtils.equals(host, compareHost)) {
                    return false;
                }
                List<String> pathSegments = uri.j();
                // Accepts exactly four path entries, or five whose fifth is empty. For example,
                // [app, iface, 1.0, query, ""] passes, while [app, iface, 1.0] and six entries
                // fail.
                if ((pathSegments != null && pathSegments.size() == 4)
                        || (pathSegments != null && pathSegments.size() == 5 && "".equalsIgnoreCase(pathSegments.get(4)))) {
                    isVapUrl = true;
                    log("scheme:" + scheme);
                    log("host:" + host);
                    log("pathSegments:" + pathSegments);
                }
            }
        } catch (Exception e) {
            if (mConfiguration.isDebug()) {
                e.printStackTrace();
            }
        }
        return isVapUrl;
    }

    /**
     * 通过VAP的URL地址生成WebView的请求封装类
     *
     * @param url        需要拦截请求的URL
     * @param useVapHost 当前请求是否使用VAP服务器URL，如果是则替换成VAP的URL，否则使用源URL中的地址
     */
    public VapRequest generateWebViewRequest(String url, boolean useVapHost) {
        // Unlike isVapURL, the scheme is not restricted here. Only the host and the number of path
        // entries are checked, and every failure, including an exception, yields null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpUrl uri;
        try {
            uri = HttpUrl.f(url);
            if (uri == null) {
                return null;
            }
            // 获取scheme
            String scheme = uri.b();
            // 获取目标服务器地址
            String host = uri.f();

            String compareHost = getVapHost();
            if (!TextUtils.equals(host, compareHost)) {
                return null;
            }
            // The first four entries are passed in order as appId, interfaceName, version and
            // method to the host-taking overload.
            List<String> pathSegments = uri.j();
            if ((pathSegments != null && pathSegments.size() == 4)
                    || (pathSegments != null && pathSegments.size() == 5 && "".equalsIgnoreCase(pathSegments.get(4)))) {
                // 获取请求参数
                Map<String, String> getParams = new HashMap<>();
                Set<String> allKeys = uri.queryParameterNames();
                if (allKeys != null) {
                    for (String key : allKeys) {
                        String value = uri.queryParameter(key);
                        // Values are UTF-8 URL-encoded here, then decoded and encoded again when
                        // the query is rebuilt. So "a b" becomes "a+b", back to "a b", and ends as
                        // "a+b", encoded only once. A parameter without a value is stored as null
                        // and is dropped later.
                        getParams.put(key, value == null ? null : URLEncoder.encode(value, "UTF-8"));
                    }
                }

                log("scheme:" + scheme);
                log("host:" + host);
                log("pathSegments:" + pathSegments);
                log("params:" + getParams);

                StringBuilder selectedHost = new StringBuilder();
                // With useVapHost, the request goes to VapClient.vapUrl set by init, keeping only
                // the path entries and query of the given URL. Otherwise the original scheme and
                // host are kept.
                if (useVapHost) {
                    selectedHost.append(VapClient.vapUrl);
                } else {
                    selectedHost.append(scheme).append("://").append(host);
                }
                log("selectedHost:" + selectedHost);
                return generateWebViewRequest(selectedHost.toString(), pathSegments.get(0), pathSegments.get(1), pathSegments.get(2), pathSegments.get(3), getParams, null);
            }

        } catch (Exception e) {
            if (mConfiguration != null && mConfiguration.isDebug()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 通过VAP的URL地址生成WebView的请求封装类
     */
    public VapRequest generateWebViewRequest(String url) {
        return generateWebViewRequest(url, false);
    }

    /**
     * 通过接口信息和实参生成WebView请求需要的URL地址等
     */
    public VapRequest generateWebViewRequest(String interfaceName, String version, String method) throws IOException {
        // appId comes from AppIdUtils on the stored context, not from the configuration's appId
        // that init prefers.
        return generateWebViewRequest(AppIdUtils.getAppId(mContext), interfaceName, version, method, null, null);
    }


    /**
     * 通过接口信息和实参生成WebView请求需要的URL地址等
     */
    public VapRequest generateWebViewRequest(String interfaceName, String version, String method, BaseRequest request) throws IOException {
        return generateWebViewRequest(AppIdUtils.getAppId(mContext), interfaceName, version, method, null, request);
    }

    /**
     * 通过接口信息和实参生成WebView请求需要的URL地址等
     */
    public VapRequest generateWebViewRequest(String appId, String interfaceName, String version, String method) throws IOException {

        return generateWebViewRequest(appId, interfaceName, version, method, null, null);
    }

    /**
     * 通过接口信息和实参生成WebView请求需要的URL地址等
     */
    public VapRequest generateWebViewRequest(String appId, String interfaceName, String version, String method, BaseRequest request) throws IOException {

        return generateWebViewRequest(appId, interfaceName, version, method, null, request);
    }

    /**
     * 通过接口信息和实参生成WebView请求需要的URL地址等
     *
     * @param getParams     get请求的URL参数，直接拼在交易面的请求URL后，例如Map中有这样一个key value，那么请求URL中就会带有 a=1
     * @param request       请求参数
     */
    public VapRequest generateWebViewRequest(String appId, String interfaceName, String version, String method, Map<String, String> getParams, BaseRequest request) throws IOException {

        // Routes to the host-taking overload using VapClient.vapUrl, which init sets from
        // getVapUrl().
        return generateWebViewRequest(VapClient.vapUrl, appId, interfaceName, version, method, getParams, request);
    }

    /**
     * 通过接口信息和实参生成WebView请求需要的URL地址等
     */
    public VapRequest generateWebViewRequest(String host, String appId, String interfaceName, String version, String method, Map<String, String> getParams, BaseRequest request) throws IOException {
        // Any empty coordinate yields null rather than an exception. init must have run first,
        // since mConfiguration and adapteeManager are used directly below.
        if (StringUtils.isEmpty(host) || StringUtils.isEmpty(appId) || StringUtils.isEmpty(interfaceName) || StringUtils.isEmpty(version) || StringUtils.isEmpty(method)) {
            return null;
        }
        // Starts from the public context map. Keys from the request's own context are copied over
        // it afterwards, so on a clash the request's value wins.
        Map<String, Object> context = mConfiguration.getPublicContext().toContextMap(null);
        if (request instanceof BaseRequest) {
            Map<String, Object> ctx = request.getContext();
            if (ctx != null && ctx.size() != 0) {
                context.putAll(ctx);
            }
        } else {
            // A null request fails the instanceof test and is replaced by an empty anonymous
            // BaseRequest, so the map below always gets a non-null request.
            request = new BaseRequest() {
            };
        }
        Map<String, Object> vapRequest = new HashMap<>(2);
        vapRequest.put("context", context);
        vapRequest.put("request", request);

        // The serialized value is a two-key map with "context" and "request". Its bytes become the
        // body that VapClient.createRequest builds the call from.
        String requestString = adapteeManager.getJsonAdapter().toJson(vapRequest);
        byte[] requestByte = requestString.getBytes();
        StringBuilder paths = StringUtils.join("/", host, appId, interfaceName, version, method);

        Map<String, String> headers = new HashMap<>();
        // The configuration's connect timeout is cast to int for this call. The headers map starts
        // empty.
        VapRequest call = VapClient.createRequest(paths.toString(), requestByte, headers, (int) mConfiguration.getConnectTimeout());

        // The body from createRequest is encoded with EncodeUtil, then URL-encoded in UTF-8 and
        // placed first as edata. Every parameter is followed by '&', so the query always ends with
        // one, as in ?edata=X&a=1&.
        paths.append("?");
        paths.append(String.format("edata=%s&", URLEncoder.encode(EncodeUtil.encode(call.getBody()), "UTF-8")));
        if (getParams != null && getParams.size() != 0) {
            Iterator<String> iterator = getParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = getParams.get(key);
                // Entries with an empty key or value are skipped, including the null values stored
                // for parameters without a value.
                if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                    paths.append(String.format("%s=%s&", key, URLEncoder.encode(URLDecoder.decode(value))));
                }
            }
        }
        // Both spellings of the content type header are removed, because the call is turned into a
        // GET whose payload now lives in the URL.
        call.getHeaders().remove("content-type");
        call.getHeaders().remove("Content-Type");
        String divide = "http://android.shop.example";
        if (call.getUrl().startsWith("https://")) {
            divide = "https://android.shop.example";
        }
        call.getHeaders().put("referer", divide);
        call.getHeaders().put("referrer", divide);
        call.getHeaders().put("origin", "android.shop.example");
        // Method and path are overwritten last. The returned call is therefore a GET to the full
        // URL with its query string, not the bare path given to createRequest.
        call.setMethod("GET");
        call.setPath(paths.toString());

        return call;
    }

    /**
     * 获取带磁盘缓存的{@link OkHttpClient}对象
     */
    public OkHttpClient getProvidedOkHttpClient() {
        // Null before the first init. This client carries the disk cache and only a subset of the
        // main client's interceptors.
        return mProvidedOkHttpClient;
    }

    public File getDiskCacheDir(Context context, String uniqueName) {
        File cachePath = null;
        try {
            // On API 23 and above, external cache is used only if WRITE_EXTERNAL_STORAGE is
            // granted at runtime and storage is mounted or not removable. Older versions skip the
            // permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                        // 创建于SD卡的缓存目录
                        cachePath = context.getExternalCacheDir();
                    }
                }
            } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                // 创建于SD卡的缓存目录
                cachePath = context.getExternalCacheDir();
            }
        } catch (Throwable e) {
            if (mConfiguration.isDebug()) {
                e.printStackTrace();
            }
        }
        // Falls back to the internal cache dir when external storage is unavailable or denied, or
        // when getExternalCacheDir returned null or threw. The returned File is not created here;
        // init calls mkdirs on it.
        if (cachePath == null) {
            cachePath = context.getCacheDir();
        }
        return new File(cachePath, uniqueName);
    }

    public <T> void sendRequestAsync(final String scope, final String name, final String version, final VapCallback<T> callback) {
        // When not inited, the request is dropped and the callback is never invoked.
        if (isInited) {
            VapExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    sendRequestSync(scope, name, version, null, callback);
                }
            });
        }
    }

    public <T> void sendRequestAsync(final String scope, final String name, final String version, final Object request, final VapCallback<T> callback) {
        if (isInited) {
            VapExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    sendRequestSync(scope, name, version, request, callback);
                }
            });
        }
    }

    public <T> void sendRequestAsync(final String scope, final String name, final String version, final boolean auth, final Object request, final VapCallback<T> callback) {
        if (isInited) {
            VapExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    sendRequestSync(scope, name, version, auth, request, callback);
                }
            });
        }
    }

    public <T> void sendRequestSync(final String scope, final String name, final String version, final VapCallback<T> callback) {
        sendRequestSync(scope, name, version, null, callback);
    }

    public <T> void sendRequestSync(final String scope, final String name, final String version, final Object request, final VapCallback<T> callback) {
        // auth defaults to false on this path.
        sendRequestSync(scope, name, version, false, request, callback);
    }

    public <T> void sendRequestSync(final String scope, final String name, final String version, final boolean auth, final Object request, final VapCallback<T> callback) {
        if (isInited) {
            // Scopes registered through registerThorScope(s) go to VapProxy, which receives
            // neither auth nor the public context. All other scopes use VapClient with the appId
            // and public context captured at the last init.
            if (ThorScopes.contains(scope)) {
                VapProxy.sendThorRequest(scope, name, version, request, callback);
            } else {
                VapClient.sendRequest(appId, scope, name, version, auth, request,
                        mPublicContext, callback);
            }
        }
    }

    public <T> T getService(Class<T> clazz) {
        // Uses the public context captured at init. Before init that is null, so this throws
        // IllegalStateException.
        return getService(clazz, mPublicContext);
    }

    private <T> T getService(Class<T> clazz, PublicContext publicContext) {
        if (clazz == null) {
            throw new IllegalStateException("the Class can't be null");
        }
        if (publicContext == null) {
            throw new IllegalStateException("the PublicContext can't be null");
        }
        return VapProxy.createService(clazz, publicContext);
    }

    /**
     * 初始化入口方法，首次使用必须调用本方法初始化后才能使用。
     *
     * @param context
     * @param configuration SDK配置，配置SDK初始化到启动全过程的行为，不可以传入null
     */
    public void init(Context context, VapConfiguration configuration) {
        // Both arguments are checked before any state changes, so a rejected call leaves the
        // previous setup in place.
        if (context == null) {
            throw new IllegalArgumentException("Context can't be inited width a null value!");
        }
        if (configuration == null) {
            throw new IllegalArgumentException(
                    "Configuration can't be inited width a null value!");
        }
        // A fresh manager is built on every call. Each adapter below is chosen from the
        // configuration and falls back to a default implementation when constructing the preferred
        // one throws.
        adapteeManager = new AdapteeManager();
        adapteeManager.setDebug(configuration.isDebug());
        if (configuration.isDebug()) {
            adapteeManager.setDebugAdapter(new DebugAdapter());
        }
        if (configuration.isThorEnabled()) {
            adapteeManager.setNetworkAdapter(new ThorNetworkAdapter());
        } else {
            adapteeManager.setNetworkAdapter(new DefaultNetworkAdapter());
        }
        adapteeManager.setCoreAdapter(new CoreAdapter());
        try {
            adapteeManager.setMonitorAdapter(new NetworkMonitorAdapter(configuration.isDebug()));
        } catch (Throwable e) {
            e.printStackTrace();
            adapteeManager.setMonitorAdapter(new DefaultMonitorAdapter());
        }
        try {
            // If both report adapters fail to construct, the manager is left without a report
            // adapter and init continues.
            adapteeManager.setReportAdapter(new ReportAdapter());
        } catch (Throwable e) {
            // 不可用时退回默认实现
            try {
                adapteeManager.setReportAdapter(new DefaultReportAdapter());
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        try {
            // If reading the switch throws, enableHttpDNS keeps its earlier value, which is null
            // on the first init.
            enableHttpDNS = ThorManager.getInstance().getBooleanConfig(ThorConfig.HTTPDNS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // HttpDns is installed when the switch is true or unknown (null). Only an explicit
            // false leaves the DNS adapter unset.
            if ((enableHttpDNS != null && enableHttpDNS)
                    || enableHttpDNS == null) {
                adapteeManager.setDnsAdapter(new HttpDnsAdapter(new HttpDnsResolver()));// 使用HttpDns作为域名解析器
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Keeps the application context, so the singleton does not hold on to an Activity the
        // caller passed in.
        mContext = context.getApplicationContext();
        mConfiguration = configuration;
        mPublicContext = mConfiguration.getPublicContext();
        // The builder starts afresh and re-adds the interceptors kept by addExternalInterceptor,
        // so they are carried into the rebuilt client.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.a().addAll(mExternalInterceptors);
        // Second builder, for the cached client. It receives only the Thor log interceptor in
        // debug, an AdapteeInterceptor, the HTTP/1.1 setting and the cache.
        OkHttpClient.Builder providedOkHttpClient = new OkHttpClient.Builder();

        // The three configuration timeouts are passed as milliseconds.
        builder.a(mConfiguration.getConnectTimeout(), TimeUnit.MILLISECONDS);
        builder.b(mConfiguration.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.c(mConfiguration.getWriteTimeout(), TimeUnit.MILLISECONDS);

        // The new provider interceptor is kept in a field, so getVapProviderInterceptor returns
        // the one used by the client built below.
        vapProviderInterceptor = new VapProviderInterceptor();
        builder.b(vapProviderInterceptor);
        builder.a(new RequestInterceptor());

        // 添加Thor日志拦截器
        try {
            if (configuration.isDebug()) {
                builder.a(ThorLogInterceptor.INSTANCE);
                providedOkHttpClient.a(ThorLogInterceptor.INSTANCE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        builder.a(new ResponseInterceptor());
        builder.a(new AdapteeInterceptor());
        providedOkHttpClient.a(new AdapteeInterceptor());

        try {
            enableHttp2 = ThorManager.getInstance().getBooleanConfig(ThorConfig.HTTP2);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // With HTTP2 false the clients use HTTP/1.1. With HTTP2 null they use HTTP/1.1 only if
        // isForceHttp1() is set. With HTTP2 true the default protocols are kept even when
        // isForceHttp1() is set.
        boolean useHttp1 = false;
        if ((enableHttp2 != null && !enableHttp2)
                || (enableHttp2 == null && configuration.isForceHttp1())) {
            useHttp1 = true;
        }

        if (useHttp1) {
            // The same single-protocol list goes to both clients.
            List<Protocol> protocols = Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_1_1));
            builder.a(protocols);
            providedOkHttpClient.a(protocols);
        }

        // Interceptors from the configuration are added after the SDK's own ones. The debug
        // LoggerInterceptor is handed to the builder after all of them.
        List<Interceptor> interceptors = mConfiguration.getInterceptors();
        if (interceptors != null && interceptors.size() != 0) {
            for (Interceptor interceptor : interceptors) {
                builder.a(interceptor);
            }
        }
        if (mConfiguration.isDebug()) {
            builder.a(new LoggerInterceptor());
        }
        // Replaces the static client. External interceptors added later are built on top of this
        // client.
        mOkHttpClient = builder.build();

        // An empty configured appId falls back to AppIdUtils. The result, and the values below, go
        // into static VapClient fields that the request paths read.
        appId = TextUtils.isEmpty(mConfiguration.getAppId()) ? AppIdUtils.getAppId(mContext) : mConfiguration.getAppId();
        VapClient.appId = appId;
        VapClient.appVersion = configuration.getAppVersion();
        VapClient.channel = configuration.getChannel();
        VapClient.userId = configuration.getUserId();
        VapClient.deviceId = configuration.getDeviceId();
        VapClient.vapUrl = getVapUrl();//VAP服务器URL使用完整URL，host+scheme
        VapClient.userAgent = configuration.getUserAgent();

        VapClient.setHeaderProvider(new HeaderProvider(mContext, mConfiguration.getProviderConfig()));
        VapClient.setParamProvider(new ParamProvider(mContext, mConfiguration.getProviderConfig()));
        // VapClient is given the same static wrapper object every time, with its inner client
        // swapped to the one just built.
        mVapOkHttpClient.setClient(mOkHttpClient);
        VapClient.setHttpClient(mVapOkHttpClient);

        try {
            File cacheDir = getDiskCacheDir(mContext, "JalnelixProvidedOkHttp");
            if (cacheDir != null) {
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // 1024 * 1024 * 10 = 10,485,760 bytes. The static mProvidedCache is reused on
                // later inits, so the first cache stays in use even if getDiskCacheDir now returns
                // another directory.
                Cache cache = mProvidedCache != null ? mProvidedCache : new Cache(cacheDir, 1024 * 1024 * 10);
                mProvidedCache = cache;
                providedOkHttpClient.cache(cache);
            }
        } catch (Throwable e) {
            if (mConfiguration.isDebug()) {
                e.printStackTrace();
            }
        }
        // Built even when the cache setup threw; in that case this client has no cache.
        mProvidedOkHttpClient = providedOkHttpClient.build();

        // Set only after both clients and the VapClient globals are ready. sendRequest calls made
        // before this point are dropped.
        isInited = true;

        // Sent on every init, including reruns from setConfiguration.
        sendInitedBroadcast();

    }

    /**
     * 给internal的OkHttpClient面增加拦截器，增加后方法结束会立即生效。
     * 去除请使用{@link #removeExternalInterceptor(okhttp3.Interceptor)}，注意需要使用这种方式
     * 去除必须保证interceptor属性一致。如果增加需要在OkHttpClient发起请求前就增加
     * 到该OkHttpClient，需要在VapCore初始化后尽早调用。
     *
     * @param interceptor
     */
    public void addExternalInterceptor(Interceptor interceptor) {
        // Records the interceptor so the next init adds it again, then rebuilds from the current
        // client so it takes effect at once. Adding the same instance twice records it twice.
        if (interceptor != null) {
            mExternalInterceptors.add(interceptor);
            OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
            builder.a(interceptor);
            mOkHttpClient = builder.build();
            mVapOkHttpClient.setClient(mOkHttpClient);
        }
    }

    /**
     * 移除{@link #addExternalInterceptor(okhttp3.Interceptor)}增加的{@link Interceptor}。
     *
     * @param interceptor
     */
    public void removeExternalInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
            // List.remove on mExternalInterceptors matches by equals and drops only the first
            // match, so an interceptor added twice is still recorded once.
            builder.a().remove(interceptor);
            mExternalInterceptors.remove(interceptor);
            mOkHttpClient = builder.build();
            mVapOkHttpClient.setClient(mOkHttpClient);
        }
    }

    /**
     * 注册上层需要使用的Thor scope
     *
     * @param scope thor scope
     */
    public void registerThorScope(String scope) {
        // A registered scope makes sendRequestSync route through VapProxy instead of VapClient.
        ThorScopes.register(scope);
    }

    /**
     * 注册多个上层需要使用的Thor scope
     *
     * @param scope thor scopes
     */
    public void registerThorScopes(String... scope) {
        ThorScopes.registerAll(scope);
    }

    /**
     * 解注册上层需要使用的Thor scope
     *
     * @param scope scope
     */
    public void unregisterThorScope(String scope) {
        ThorScopes.unregister(scope);
    }

    /**
     * 解注册多个上层需要使用的Thor scope
     *
     * @param scope scopes
     */
    public void unregisterThorScopes(String... scope) {
        ThorScopes.unregisterAll(scope);
    }

    /**
     * 清除所有上层需要使用的Thor scope
     */
    public void clearThorScopes() {
        ThorScopes.clear();
    }

    /**
     * volatile is required by the double-checked locking in getInstance.
     */
    private static volatile VapCore mInstance;

    /**
     * Default client used before init. It is static, so it outlives re-inits, and it is replaced
     * by init and by the external-interceptor methods.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * One wrapper for the whole process. Its inner client is swapped; the wrapper itself is never
     * replaced.
     */
    private static VapOkHttpClient mVapOkHttpClient = new VapOkHttpClient(mOkHttpClient);

    /**
     * Interceptors added through addExternalInterceptor. Each init adds them to the new builder,
     * so a rebuild keeps them.
     */
    private static final List<Interceptor> mExternalInterceptors = new ArrayList<>();

    /**
     * Created by the first init that reaches the cache setup and reused by later ones.
     */
    private static Cache mProvidedCache;

    private static OkHttpClient mProvidedOkHttpClient;

    private Context mContext;

    private VapConfiguration mConfiguration;

    private PublicContext mPublicContext;

    /**
     * Gate for the sendRequest methods. Once set, it is never reset to false.
     */
    private boolean isInited = false;

    private String appId;

    private AdapteeManager adapteeManager;

    /**
     * Null means the switch is unknown. This field and enableHttp2 are package-private.
     */
    Boolean enableHttpDNS = null;

    Boolean enableHttp2 = null;

    private VapProviderInterceptor vapProviderInterceptor;

    /**
     * 初始化完成广播的Action
     */
    public static final String BROADCAST_ACTION = "com.qualator.network.vap";

    /**
     * 初始化后发送广播
     */
    private void sendInitedBroadcast() {
        // The broadcast carries only the action and no extras.
        Intent intent = new Intent(BROADCAST_ACTION);
        mContext.sendBroadcast(intent);
    }

}
