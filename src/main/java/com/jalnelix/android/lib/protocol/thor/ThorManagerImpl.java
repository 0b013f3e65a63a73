package com.jalnelix.android.lib.protocol.thor;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.client.core.Form;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.InterceptorManager;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.client.core.cancellable.CancellableManager;
import com.jalnelix.android.lib.protocol.thor.config.ThorUrls;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

/**
 * The gateway client behind ThorManager.
 * <p>
 * A call is a form POST to {scheme}://{host}/{scope}/{name}/{version} with the fields appkey, v,
 * timestamp, context (device, app and login fields as JSON), param (the request object as JSON)
 * and, when an app key is set, sign. With encryption on and an encrypt key set, context and param
 * are zipped, encrypted and Base64-encoded and the header x-schema is "https"; otherwise they
 * travel as plain JSON. The answer is {"status": {code, subCode, message, description, data,
 * traceId}, "result": ...}; it may be encrypted (x-encrypt: 1) and zipped (content-encoding
 * GLZip). Status code 0 is success: the result is converted with fastjson to the asked type.
 * Any other status becomes a ThorException, after the account or redirect handler saw it.
 * <p>
 * The host is the setting "thor.host" (a system property, host[:port]) when given, else the
 * host of the configured environment; the scheme is "thor.scheme" (default https).
 */
final class ThorManagerImpl {

    static final String PROPERTY_HOST = "thor.host";
    static final String PROPERTY_SCHEME = "thor.scheme";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private volatile boolean initialized;
    private Context context;
    private ThorConfiguration configuration = ThorConfiguration.newBuilder().build();
    private AdapteeManager adapteeManager = new AdapteeManager();
    private final InterceptorManager interceptorManager = new InterceptorManager();
    private final Map<String, Object> configs = new ConcurrentHashMap<>();
    private final Map<String, String> clientSnapshot = new HashMap<>();
    private HttpClient httpClient;
    private ThorProviderInterceptor providerInterceptor;
    private final CancellableManager<String> cancellables = new CancellableManager<>();
    private ThorContextComposite contextComposite;
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "thor-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile Handler mainHandler;

    boolean isInitialized() {
        return initialized;
    }

    AdapteeManager getAdapteeManager() {
        return adapteeManager;
    }

    InterceptorManager getInterceptorManager() {
        return interceptorManager;
    }

    ThorConfiguration getConfiguration() {
        return configuration;
    }

    <T> boolean setConfig(ThorConfig config, T value) {
        if (config == null) {
            return false;
        }
        if (value == null) {
            configs.remove(config.getKey());
            return true;
        }
        if (!config.getValueType().isInstance(value)) {
            return false;
        }
        configs.put(config.getKey(), value);
        return true;
    }

    Boolean getBooleanConfig(ThorConfig config) {
        Object value = config == null ? null : configs.get(config.getKey());
        return value instanceof Boolean ? (Boolean) value : null;
    }

    Float getFloatConfig(ThorConfig config) {
        Object value = config == null ? null : configs.get(config.getKey());
        return value instanceof Number ? ((Number) value).floatValue() : null;
    }

    Integer getIntConfig(ThorConfig config) {
        Object value = config == null ? null : configs.get(config.getKey());
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    Long getLongConfig(ThorConfig config) {
        Object value = config == null ? null : configs.get(config.getKey());
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    String getStringConfig(ThorConfig config) {
        Object value = config == null ? null : configs.get(config.getKey());
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * Forgets the configuration, the runtime settings and the HTTP client; init must run again.
     */
    synchronized void reset() {
        initialized = false;
        configs.clear();
        clientSnapshot.clear();
        if (httpClient != null) {
            httpClient.destroy();
            httpClient = null;
        }
        providerInterceptor = null;
        cancellables.cancelAll();
    }

    synchronized void reset(Context context, ThorConfiguration config) {
        reset();
        init(context, config);
    }

    synchronized void init(Context context, ThorConfiguration config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and configuration are required");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context = appContext;
        this.configuration = config;
        AdapteeManager previous = adapteeManager;
        ThorAdateeManager thorAdaptee = new ThorAdateeManager(appContext, config.getEncryptKey());
        // Services the host set before init stay.
        if (previous.getLocate() != null) thorAdaptee.setLocate(previous.getLocate());
        if (previous.getChannel() != null) thorAdaptee.setChannel(previous.getChannel());
        if (previous.getJsonConverter() != null) thorAdaptee.setJsonConverter(previous.getJsonConverter());
        // json 1, the app's choice and the default, is fastjson (JsonUtils2 parses through this converter).
        else thorAdaptee.setJsonConverter(new com.jalnelix.android.lib.adapter.FastjsonConverter());
        if (previous.getLogin() != null) thorAdaptee.setLogin(previous.getLogin());
        if (previous.getMonitor() != null) thorAdaptee.setMonitor(previous.getMonitor());
        if (previous.getStatisticsProvider() != null) thorAdaptee.setStatisticsProvider(previous.getStatisticsProvider());
        if (previous.getCrashReporter() != null) thorAdaptee.setCrashReporter(previous.getCrashReporter());
        if (previous.getDns() != null) thorAdaptee.setDns(previous.getDns());
        if (previous.getLogger() != null) thorAdaptee.setLogger(previous.getLogger());
        thorAdaptee.setDebug(previous.getDebug() != null ? previous.getDebug() : config.isDebug());
        this.adapteeManager = thorAdaptee;
        if (appContext instanceof Application) {
            ThorLifecycleCompat.getInstance().register((Application) appContext);
        }
        initialized = true;
    }

    Context getContext() {
        return context;
    }

    String getUserAgent() {
        return ThorUserAgent.from(context);
    }

    String getReferrer(boolean withScheme) {
        String packageName = context != null ? context.getPackageName() : "";
        return withScheme ? "https://" + packageName + "/" : packageName;
    }

    String getOrigin() {
        return context != null ? "https://" + context.getPackageName() : null;
    }

    String getXOrigin() {
        String alias = getAppAplias();
        return !TextUtils.isEmpty(alias) ? alias : getAppId();
    }

    /**
     * The content encoding for zipped bodies; null when the request is not to be zipped.
     */
    String getGzip(boolean request) {
        return ContentEncodingHelper.getContentEncoding(context, request);
    }

    String getThorVersion() {
        return ThorBuildConfig.VERSION_NAME;
    }

    String getThorHost() {
        String host = System.getProperty(PROPERTY_HOST);
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        return ThorUrls.hostForEnv(getEnv());
    }

    String getAppKey() {
        return configuration.getAppKey();
    }

    String getAppSecret() {
        return configuration.getAppSecret();
    }

    String getEncryptKey() {
        return configuration.getEncryptKey();
    }

    String getHashKey() {
        return configuration.getHashKey();
    }

    int getEnv() {
        return configuration.getEnv();
    }

    String getAppId() {
        return configuration.getAppId();
    }

    String getAppAplias() {
        return configuration.getAppAlias();
    }

    ThorApkProvider getApkProvider() {
        return configuration.getApkProvider();
    }

    Map<String, Object> getContextParam(boolean async, String orgApiName, String apiPath, String apiName) {
        synchronized (this) {
            if (contextComposite == null) {
                contextComposite = new ThorContextComposite();
            }
        }
        return contextComposite.create(async, orgApiName, apiPath, apiName);
    }

    /**
     * The current client; rebuilt when the runtime settings (HTTP DNS, HTTP/2, client name)
     * changed since it was made.
     */
    synchronized HttpClient obtainHttpClient() {
        android.util.Pair<HttpClient, ThorProviderInterceptor> pair = ThorClient.getHttpClient(
                configuration.isHttpdns(), configuration.isDisableH2(), configuration.getThorClient(),
                configuration.isDebug(), configuration.getLibraryLoader(), adapteeManager, clientSnapshot);
        if (pair != null && pair.first != null) {
            if (httpClient != null) {
                httpClient.destroy();
            }
            httpClient = pair.first;
            httpClient.setInterceptorManager(interceptorManager);
            providerInterceptor = pair.second;
        }
        return httpClient;
    }

    /* ------------------------------ synchronous ------------------------------ */

    <T> ThorResult<T> executeAPI(ThorBuilder thorBuilder) throws ThorException {
        return execute(thorBuilder);
    }

    <T> ThorResult<T> execute(ThorBuilder thorBuilder) throws ThorException {
        checkInitialized();
        return execute(obtainHttpClient(), thorBuilder);
    }

    <T> ThorResult<T> execute(HttpClient client, ThorBuilder thorBuilder) throws ThorException {
        return execute(client, thorBuilder, thorBuilder.getType());
    }

    <T> ThorResult<T> execute(Type returnType, ThorApi thorApi, Object params) throws ThorException {
        ThorBuilder builder = builderOf(thorApi).setRequest(params).setType(resultTypeOf(returnType));
        return execute(builder);
    }

    private void checkInitialized() throws ThorException {
        if (!initialized) {
            throw new ThorException(ThorCode.NOT_INIT_ERROR);
        }
    }

    private <T> ThorResult<T> execute(HttpClient client, ThorBuilder builder, Type type) throws ThorException {
        checkInitialized();
        if (builder.isCanceled()) {
            throw new ThorException(ThorCode.CANCELED);
        }
        if (client == null) {
            client = obtainHttpClient();
        }
        String tag = builder.getTag();
        if (tag != null) {
            cancellables.put(tag, builder);
        }
        try {
            int attempts = Math.max(0, builder.getRetryCount()) + 1;
            ThorException failure = null;
            for (int i = 0; i < attempts; i++) {
                try {
                    return this.<T>performOnce(client, builder, type);
                } catch (ThorException e) {
                    failure = e;
                    if (!e.isNetworkError() || builder.isCanceled()) {
                        break;
                    }
                }
            }
            if (failure.isNetworkError() && configuration.getDiagnosticsHandler() != null) {
                configuration.getDiagnosticsHandler().onNetworkError(apiPath(builder), failure);
            }
            throw failure;
        } finally {
            if (tag != null) {
                cancellables.remove(tag, builder);
            }
        }
    }

    private static String apiPath(ThorBuilder builder) {
        String path = "/" + builder.getScope() + "/" + builder.getName() + "/" + builder.getVersion();
        Map<String, String> pathParams = builder.getExtraPathParams();
        if (pathParams != null) {
            for (Map.Entry<String, String> entry : pathParams.entrySet()) {
                path = path.replace("{" + entry.getKey() + "}", entry.getValue());
            }
        }
        return path;
    }

    private String baseUrl(String host) {
        if (host.startsWith("http://") || host.startsWith("https://")) {
            return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        }
        String scheme = System.getProperty(PROPERTY_SCHEME);
        return (TextUtils.isEmpty(scheme) ? "https" : scheme) + "://" + host;
    }

    /**
     * One attempt; anything that fails other than as a ThorException (a broken request bean, a
     * missing device service) is reported as DEFAULT_ERROR, so callbacks always hear back.
     */
    private <T> ThorResult<T> performOnce(HttpClient client, ThorBuilder builder, Type type) throws ThorException {
        try {
            return send(client, builder, type);
        } catch (ThorException e) {
            throw e;
        } catch (Throwable e) {
            throw new ThorException(ThorCode.DEFAULT_ERROR, e);
        }
    }

    private <T> ThorResult<T> send(HttpClient client, ThorBuilder builder, Type type) throws ThorException {
        if (TextUtils.isEmpty(builder.getScope()) || TextUtils.isEmpty(builder.getName())
                || TextUtils.isEmpty(builder.getVersion())) {
            throw new ThorException(ThorCode.PARAM_ERROR);
        }
        String host = !TextUtils.isEmpty(builder.getHost()) ? builder.getHost() : getThorHost();
        String url = baseUrl(host) + apiPath(builder);

        boolean encrypt = builder.isEncrypt() && configuration.isEncrypt() && !TextUtils.isEmpty(getEncryptKey());
        String contextJson = JSON.toJSONString(getContextParam(builder.isAuth(),
                builder.getScope(), builder.getName(), builder.getVersion()));
        String paramJson = builder.getRequest() == null ? "{}" : JSON.toJSONString(builder.getRequest());
        String contextField;
        String paramField;
        try {
            contextField = encrypt ? seal(contextJson) : contextJson;
            paramField = encrypt ? seal(paramJson) : paramJson;
        } catch (Throwable e) {
            throw new ThorException(ThorCode.DEFAULT_ERROR, e);
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> fields = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(getAppKey())) {
            fields.put("appkey", getAppKey());
        }
        fields.put("v", builder.getVersion());
        fields.put("timestamp", timestamp);
        fields.put("context", contextField);
        fields.put("param", paramField);
        String sign = null;
        if (!TextUtils.isEmpty(getAppKey()) && adapteeManager.getSigner() != null) {
            String key = !TextUtils.isEmpty(getEncryptKey()) ? getEncryptKey() : getAppSecret();
            try {
                sign = adapteeManager.getSigner().sign(Pair.create(new HashMap<>(fields), key));
            } catch (Throwable e) {
                throw new ThorException(ThorCode.DEFAULT_ERROR, e);
            }
            if (sign != null) {
                fields.put("sign", sign);
            }
        }
        Form form = Form.newForm();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }

        Request request = new Request(url);
        request.setMethod("POST");
        request.setTag(builder.getTag() != null ? builder.getTag() : UUID.randomUUID().toString());
        request.setConnectTimeout(builder.getTimeout());
        request.setReadTimeout(builder.getTimeout());
        request.putHeader("user-agent", getUserAgent());
        request.putHeader("x-schema", encrypt ? "https" : "http");
        request.putHeader("x-encrypt", encrypt ? "1" : "0");
        request.putHeader("x-origin", getXOrigin());
        request.putHeader("origin", getOrigin());
        request.putHeader("referer", getReferrer(true));
        request.putHeader("accept-encoding", getGzip(false) != null ? getGzip(false) : getGzip(true));
        if (encrypt) {
            request.putHeader("content-encoding", getGzip(true));
        }
        request.putHeaders(builder.getHeaders());
        request.setBody(client.createRequestBody(form));
        builder.setCancellableDelegate(request);

        if (configuration.isDebug()) {
            HttpTraceLogger.logRequest(url, "POST", request.getHeaders(), contextJson, paramJson,
                    builder.getVersion(), getAppKey(), timestamp, sign);
        }

        Response response;
        try {
            response = client.execute(request);
        } catch (Throwable e) {
            if (builder.isCanceled()) {
                throw new ThorException(ThorCode.CANCELED, e);
            }
            throw new ThorException(codeOf(e), e);
        }
        if (builder.isCanceled()) {
            closeQuietly(response);
            throw new ThorException(ThorCode.CANCELED);
        }
        int statusCode = response.getStatusCode();
        if (statusCode < 200 || statusCode >= 300) {
            closeQuietly(response);
            throw new ThorException(ThorCode.HTTP_ERROR_STATUS_CODE);
        }
        if (statusCode != 200) {
            closeQuietly(response);
            throw new ThorException(ThorCode.HTTP_ERROR_STATUS_CODE_NOT_200);
        }
        byte[] body;
        try {
            body = response.getBody() != null ? response.getBody().bytes() : new byte[0];
        } catch (Throwable e) {
            throw new ThorException(ThorCode.IO_ERROR_READ_BYTES, e);
        } finally {
            closeQuietly(response);
        }
        if (configuration.isDebug()) {
            HttpTraceLogger.logResponse(url, statusCode, response.getStatusMessage(), response.getHeaders(), body);
        }
        String text;
        try {
            text = new String(open(response, body), UTF_8);
        } catch (Throwable e) {
            throw new ThorException(ThorCode.DECODE_ERROR, e);
        }
        return parse(text, type);
    }

    /**
     * zip, encrypt with the encrypt key, then Base64.
     */
    private String seal(String json) throws IOException {
        byte[] zipped = adapteeManager.getZip().zip(json.getBytes(UTF_8));
        byte[] encrypted = adapteeManager.getEncryptor().encrypt(Pair.create(zipped, getEncryptKey()));
        if (encrypted == null) {
            throw new IOException("encrypt failed");
        }
        return adapteeManager.getEncoder().encode(encrypted);
    }

    /**
     * Checks, decrypts and unzips an answer as its headers say.
     */
    private byte[] open(Response response, byte[] body) throws IOException {
        String checksum = response.getHeader("x-checksum");
        if (!TextUtils.isEmpty(checksum) && adapteeManager.getChecksum() != null) {
            String actual = adapteeManager.getChecksum().checksum(Pair.<byte[], String>create(body, null));
            if (actual == null || !actual.equalsIgnoreCase(checksum)) {
                throw new IOException("checksum mismatch");
            }
        }
        if ("1".equalsIgnoreCase(response.getHeader("x-encrypt"))) {
            body = adapteeManager.getDecryptor().decrypt(Pair.create(body, getEncryptKey()));
            if (body == null) {
                throw new IOException("decrypt failed");
            }
        }
        String encoding = response.getHeader("content-encoding");
        if (encoding != null && encoding.equalsIgnoreCase(getGzip(true))) {
            body = adapteeManager.getUnzip().unZip(body);
            if (body == null) {
                throw new IOException("unzip failed");
            }
        }
        return body;
    }

    @SuppressWarnings("unchecked")
    private <T> ThorResult<T> parse(String text, Type type) throws ThorException {
        JSONObject root;
        ThorStatus status;
        try {
            root = JSON.parseObject(text);
            JSONObject statusObject = root != null ? root.getJSONObject("status") : null;
            status = statusObject != null ? statusObject.toJavaObject(ThorStatus.class) : null;
        } catch (Throwable e) {
            throw new ThorException(ThorCode.PARSE_ERROR, e);
        }
        if (status == null) {
            throw new ThorException(ThorCode.PARSE_ERROR);
        }
        if (!status.isSuccess()) {
            onErrorStatus(status);
            throw new ThorException(status);
        }
        ThorResult<T> result = new ThorResult<>();
        result.setStatus(status);
        try {
            result.setResult((T) convert(root.get("result"), type));
        } catch (Throwable e) {
            throw new ThorException(ThorCode.PARSE_ERROR, e);
        }
        return result;
    }

    static Object convert(Object raw, Type type) {
        if (type == null || type == Object.class) {
            return raw;
        }
        if (raw == null) {
            return null;
        }
        if (type == String.class) {
            return raw instanceof String ? raw : JSON.toJSONString(raw);
        }
        if (raw instanceof String && type instanceof Class && !((Class<?>) type).isPrimitive()
                && !Number.class.isAssignableFrom((Class<?>) type) && type != Boolean.class) {
            return JSON.parseObject((String) raw, type);
        }
        return JSON.parseObject(JSON.toJSONString(raw), type);
    }

    /**
     * Lets the account and redirect handlers act on the statuses they know, on the main thread.
     */
    private void onErrorStatus(final ThorStatus status) {
        final int code = status.getCode();
        final ThorAccountErrorHandler accountHandler = configuration.getAccountHandler();
        final ThorRedirectHandler redirectHandler = configuration.getRedirectHandler() != null
                ? configuration.getRedirectHandler() : ThorRedirectHandler.DEFAULT;
        final Context context = ThorLifecycleCompat.getInstance().getTopActivity() != null
                ? ThorLifecycleCompat.getInstance().getTopActivity() : this.context;
        Runnable action = null;
        if (accountHandler != null && code == ThorCode.ACCOUNT_ERROR_NEED_LOGIN.getCode()) {
            action = new Runnable() {
                @Override
                public void run() {
                    accountHandler.onNeedLogin(context, status);
                }
            };
        } else if (accountHandler != null && code == ThorCode.ACCOUNT_ERROR_REFRESH_TOKEN.getCode()) {
            action = new Runnable() {
                @Override
                public void run() {
                    accountHandler.onNeedRefreshToken(context, status);
                }
            };
        } else if (accountHandler != null && code == ThorCode.ACCOUNT_ERROR_ACCESS_RIGHT.getCode()) {
            action = new Runnable() {
                @Override
                public void run() {
                    accountHandler.onNeedAccessRight(context, status);
                }
            };
        } else if (accountHandler != null && code == ThorCode.ACCOUNT_ERROR_REAL_CERTIFY.getCode()) {
            action = new Runnable() {
                @Override
                public void run() {
                    accountHandler.onNeedRealCertify(context, status);
                }
            };
        } else if (code == ThorCode.REDIRECT_H5.getCode()) {
            action = new Runnable() {
                @Override
                public void run() {
                    redirectHandler.onRedirect(context, null, null, null, status);
                }
            };
        }
        if (action != null) {
            mainHandler().post(action);
        }
    }

    static ThorCode codeOf(Throwable e) {
        if (e instanceof UnknownHostException) {
            return ThorCode.IO_ERROR_DNS;
        }
        if (e instanceof SocketTimeoutException) {
            return ThorCode.IO_ERROR_TIMEOUT;
        }
        if (e instanceof ConnectException || e instanceof NoRouteToHostException) {
            return ThorCode.IO_ERROR_CONNECT;
        }
        if (e instanceof SSLException) {
            return ThorCode.IO_ERROR_SSL;
        }
        if (e instanceof InterruptedIOException) {
            return ThorCode.IO_ERROR_INTERRUPTED;
        }
        if (e instanceof IOException) {
            return ThorCode.IO_ERROR;
        }
        return ThorCode.DEFAULT_ERROR;
    }

    private static void closeQuietly(Response response) {
        try {
            response.close();
        } catch (Throwable ignore) {
        }
    }

    /* ------------------------------ asynchronous ------------------------------ */

    <T> Cancellable executeAPIAsync(ThorBuilder thorBuilder, ThorCallback<T> callback) {
        return executeAsync(thorBuilder, callback);
    }

    <T> Cancellable executeAsync(ThorBuilder thorBuilder, ThorCallback<T> callback) {
        return executeAsync((HttpClient) null, thorBuilder, callback);
    }

    <T> Cancellable executeAsync(ThorApi thorApi, Object params, ThorCallback<T> callback) {
        return executeAsync((HttpClient) null, builderOf(thorApi).setRequest(params), callback);
    }

    /**
     * The result type is the callback's own type argument when it names one, else the one the
     * service method declares for its callback parameter.
     */
    <T> Cancellable executeAsync(Type callbackType, ThorApi thorApi, Object params, ThorCallback<T> callback) {
        ThorBuilder builder = builderOf(thorApi).setRequest(params);
        Type type = resultTypeOf(callback);
        if (type == Object.class && callbackType != null) {
            type = resultTypeOf(callbackType);
        }
        return executeAsync((HttpClient) null, builder.setType(type), callback);
    }

    /**
     * Runs the call on a worker thread; the callback runs on the main thread when the builder
     * asks for it. A cancelled call reports nothing.
     */
    <T> Cancellable executeAsync(final HttpClient client, final ThorBuilder builder, final ThorCallback<T> callback) {
        final Type type = builder.getType() != null ? builder.getType() : resultTypeOf(callback);
        final Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final ThorResult<T> result = execute(client, builder, type);
                    deliver(builder, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(result.getStatus(), result.getResult());
                            }
                        }
                    });
                } catch (final ThorException e) {
                    deliver(builder, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(e);
                            }
                        }
                    });
                }
            }
        });
        return new Cancellable() {
            @Override
            public boolean cancel() {
                boolean canceled = builder.cancel();
                return future.cancel(true) || canceled;
            }
        };
    }

    private void deliver(final ThorBuilder builder, final Runnable runnable) {
        if (builder.isCanceled()) {
            return;
        }
        if (builder.isCallbackOnUI()) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!builder.isCanceled()) {
                        runnable.run();
                    }
                }
            });
        } else {
            runnable.run();
        }
    }

    private Handler mainHandler() {
        if (mainHandler == null) {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /* ------------------------------ services ------------------------------ */

    static ThorBuilder builderOf(ThorApi api) {
        ThorBuilder builder = ThorBuilder.newThorBuilder()
                .setScope(api.scope())
                .setName(api.name())
                .setVersion(api.version())
                .setAuth(api.auth())
                .setCallbackOnUI(api.callbackOnUI());
        if (api.host().length() > 0) {
            builder.setHost(api.host());
        }
        if (api.tag().length() > 0) {
            builder.setTag(api.tag());
        }
        for (String header : api.headers()) {
            int split = header.indexOf('=');
            if (split > 0) {
                builder.addHeader(header.substring(0, split).trim(), header.substring(split + 1).trim());
            }
        }
        return builder;
    }

    /**
     * The X of a ThorResult&lt;X&gt; return type; Object when it names none.
     */
    static Type resultTypeOf(Type returnType) {
        if (returnType instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) returnType).getActualTypeArguments();
            // A callback declared as ThorCallback<? extends R> is answered with an R.
            if (args.length == 1 && args[0] instanceof java.lang.reflect.WildcardType) {
                args = ((java.lang.reflect.WildcardType) args[0]).getUpperBounds();
            }
            if (args.length == 1 && isConcrete(args[0])) {
                return args[0];
            }
        }
        return Object.class;
    }

    /**
     * The type a callback's ThorCallback&lt;T&gt; binds T to, followed through its superclasses;
     * Object when the callback is raw or leaves T open.
     */
    static Type resultTypeOf(ThorCallback<?> callback) {
        if (callback == null) {
            return Object.class;
        }
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> current = callback.getClass();
        while (current != null && current != ThorCallback.class) {
            Type superType = current.getGenericSuperclass();
            Class<?> superClass = current.getSuperclass();
            if (superType instanceof ParameterizedType && superClass != null) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    Type arg = args[i];
                    if (arg instanceof TypeVariable && bindings.containsKey(arg)) {
                        arg = bindings.get(arg);
                    }
                    bindings.put(vars[i], arg);
                }
            }
            current = superClass;
        }
        if (current == ThorCallback.class) {
            Type bound = bindings.get(ThorCallback.class.getTypeParameters()[0]);
            if (isConcrete(bound)) {
                return bound;
            }
        }
        return Object.class;
    }

    private static boolean isConcrete(Type type) {
        return type instanceof Class || type instanceof ParameterizedType || type instanceof GenericArrayType;
    }

    <T> T getService(Class<T> service) {
        return ThorApiProxy.createProxy(service.getClassLoader(), service);
    }

    <T> T getService(ClassLoader loader, Class<T> service) {
        return ThorApiProxy.createProxy(loader != null ? loader : service.getClassLoader(), service);
    }

    void cancel(String tag) {
        if (tag != null) {
            cancellables.cancel(tag);
        }
    }

    void cancelAll() {
        cancellables.cancelAll();
    }
}
