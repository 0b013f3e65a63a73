package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.config.ThorUrls;
import com.jalnelix.android.lib.sugar.api.trace.MethodTracer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The builder is provided to help you build thor request in normal property style.
 */
public final class ThorBuilder implements Cancellable {

    /**
     * Defaults are auth on, a 10000 ms timeout, retryCount 0, encryption unset (read as on) and
     * callbacks on the UI thread.
     */
    private String host;
    private String tag;
    private boolean auth = true;
    private String scope;
    private String name;
    private String version;
    private Object request;
    private Type type;
    private Map<String, String> header;
    private Map<String, String> extraPathParams;
    private int timeout = 10000;
    private int retryCount;
    /**
     * Three states: null means unset. isEncrypt() reads null as true, while getEncrypt() returns
     * the raw value.
     */
    private Boolean encrypt = null;
    private boolean callbackOnUI = true;
    private boolean retryWhenHttpsFailed = false;
    /**
     * Set by cancel() and cleared only by resetThorBuilder(), so a cancelled builder stays
     * cancelled until a retry.
     */
    private boolean isCanceled;

    private Cancellable cancellableDelegate;

    private ThorBuilder() {

    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Set from within the package so that cancel() can reach the in-flight call.
     */
    void setCancellableDelegate(Cancellable cancellableDelegate) {
        this.cancellableDelegate = cancellableDelegate;
    }

    /**
     * Clears both the flag and the delegate so a previously cancelled builder can run again.
     */
    private void resetCancellableDelegate() {
        isCanceled = false;
        cancellableDelegate = null;
    }

    void resetThorBuilder() {
        resetCancellableDelegate();
    }

    @Override
    public boolean cancel() {
        // The flag is set even when no delegate exists yet. Returns true only when a delegate
        // exists and its cancel() did not throw. The delegate's own return value is ignored.
        isCanceled = true;
        if (cancellableDelegate != null) {
            try {
                cancellableDelegate.cancel();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Create a new {@link ThorBuilder} instance.
     *
     * @return The {@link ThorBuilder} instance which encapsulates everything needed to execute a
     * thor request.
     */
    public static ThorBuilder newThorBuilder() {
        // trace hooks around the construction
        MethodTracer.onMethodEnter(5, 10, 3, "com.jalnelix.android.lib.protocol.thor.ThorBuilder",
                "newThorBuilder", "()Lcom/jalnelix/android/lib/protocol/thor/ThorBuilder;");
        ThorBuilder builder = new ThorBuilder();
        MethodTracer.onMethodExit(10, 3, "com.jalnelix.android.lib.protocol.thor.ThorBuilder",
                "newThorBuilder", "()Lcom/jalnelix/android/lib/protocol/thor/ThorBuilder;");
        return builder;
    }

    /**
     * Execute a thor request in synchronous mode.
     *
     * @param <T> The type of result.{@link ThorResult#getResult()}
     * @return The result from remote call.
     * @throws ThorException
     */
    public <T> ThorResult<T> execute() throws ThorException {
        return ThorManager.getInstance().execute(this);
    }

    /**
     * Execute a thor request in synchronous mode.
     *
     * @param client The {@link HttpClient} itself.
     * @param <T>    The type of result.{@link ThorResult#getResult()}
     * @return The result from remote call.
     * @throws ThorException
     */
    public <T> ThorResult<T> execute(HttpClient client) throws ThorException {
        return ThorManager.getInstance().execute(client, this);
    }

    /**
     * Execute a thor request in asynchronous mode.
     *
     * @param <T>      The type of result.
     * @param callback The callback to deliver thor result back.
     * @return Cancellable which is used to cancel the pending thor request.
     */
    public <T> Cancellable executeAsync(ThorCallback<T> callback) {
        return ThorManager.getInstance().executeAsync(this, callback);
    }

    /**
     * Execute a thor request in asynchronous mode.
     *
     * @param client   The {@link HttpClient} itself
     * @param <T>      The type of result.
     * @param callback The callback to deliver thor result back.
     * @return Cancellable which is used to cancel the pending thor request.
     */
    public <T> Cancellable executeAsync(HttpClient client, ThorCallback<T> callback) {
        return ThorManager.getInstance().executeAsync(client, this, callback);
    }

    /**
     * Retry a thor request in synchronous mode.
     *
     * @param <T> The type of result.{@link ThorResult#getResult()}
     * @return The result from remote call.
     * @throws ThorException
     */
    public <T> ThorResult<T> retry() throws ThorException {
        // Clears cancel state before running again. Every other setting is reused unchanged.
        resetThorBuilder();
        return execute();
    }

    /**
     * Retry a thor request in synchronous mode.
     *
     * @param client The {@link HttpClient} itself.
     * @param <T>    The type of result.{@link ThorResult#getResult()}
     * @return The result from remote call.
     * @throws ThorException
     */
    public <T> ThorResult<T> retry(HttpClient client) throws ThorException {
        // Same reset as retry(), but runs on the given client.
        resetThorBuilder();
        return execute(client);
    }

    public String getHost() {
        return host;
    }

    /**
     * Set the host of thor service. Host may include ${env} which will be replaced with env of
     * thor.
     *
     * @param host The host of thor service.
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setHost(String host) {
        // A host containing ${env} is resolved through ThorUrls. A null or empty result keeps the
        // raw template string.
        if (host != null && host.contains("${env}")) {
            String regex = ThorUrls.resolveEnvTemplate(host);
            if (regex != null && regex.length() > 0) {
                this.host = regex;
            } else {
                this.host = host;
            }
        } else {
            this.host = host;
        }
        return this;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Set the tag for a thor request.
     *
     * @param tag The tag for a thor request.
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public boolean isAuth() {
        return auth;
    }

    /**
     * Set a flag to indicate that if the request need user to login.
     *
     * @param auth true if you want to use user's identity, otherwise false.
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setAuth(boolean auth) {
        this.auth = auth;
        return this;
    }

    /**
     * The scope of a thor request.
     *
     * @return The scope of a thor request.
     */
    public String getScope() {
        return scope;
    }

    /**
     * Set the scope of a thor request.Scope = [parent namespace of a link].[version].
     *
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setScope(String scope) {
        this.scope = scope;
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * Set the name of a thor request.Name = [child namespace of a link].[method].
     *
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Set the version of a thor request.
     *
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public Map<String, String> getExtraPathParams() {
        return extraPathParams;
    }

    /**
     * Set dynamic path parameter with key value pair for a thor request. Empty keys and null
     * values are ignored.
     *
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder addPathParam(String key, String value) {
        // Rejected pairs leave the map untouched. A repeated key overwrites the earlier value.
        if (key == null || key.length() == 0 || value == null) return this;
        if (extraPathParams == null) {
            // Created lazily, so getExtraPathParams() returns null until the first accepted pair.
            extraPathParams = new HashMap<>();
        }
        extraPathParams.put(key, value);
        return this;
    }

    public Object getRequest() {
        return request;
    }

    /**
     * Set the request parameter of a thor request. Primitive types, their wrapper types and
     * strings are rejected.
     *
     * @param request the request parameter of a thor request.
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setRequest(Object request) {
        if (null != request) {
            Class clazz = request.getClass();
            // Non-null values arrive boxed, so for example setRequest(5) reaches this point as
            // Integer and is rejected by the wrapper check below. Null passes and clears the
            // request.
            if (boolean.class == clazz || byte.class == clazz || char.class == clazz || double.class == clazz || float.class == clazz || int.class == clazz || long.class == clazz || short.class == clazz) {
                throw new IllegalArgumentException("参数不能为基本数据类型");
            }

            if (Boolean.class == clazz || Byte.class == clazz || Character.class == clazz || Double.class == clazz || Float.class == clazz || Integer.class == clazz || Long.class == clazz || Short.class == clazz) {
                throw new IllegalArgumentException("参数不能为基本数据类型的包装类型");
            }

            if (String.class == clazz) {
                throw new IllegalArgumentException("参数不能为字符串类型");
            }
        }

        this.request = request;
        return this;
    }

    public Type getType() {
        return type;
    }

    /**
     * Set the return value type of a thor request.
     *
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setType(Type type) {
        this.type = type;
        return this;
    }


    public Map<String, String> getHeaders() {
        return header;
    }

    /**
     * Set the header parameters of a thor request.
     *
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setHeaders(Map<String, String> header) {
        // The map is stored by reference, so a later addHeader() writes into the caller's map.
        // Null drops all headers.
        this.header = header;
        return this;
    }

    /**
     * Add a header to the header params of a thor request. Empty keys and null values are
     * ignored.
     *
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder addHeader(String key, String value) {
        if (key == null || key.length() == 0 || value == null) return this;
        // Created lazily only when no map was set before.
        if (header == null) {
            header = new HashMap<>();
        }
        header.put(key, value);
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Set the timeout set of thor request
     *
     * @param timeout unit of timeout is ms
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setTimeout(int timeout) {
        // No range check is made. The value is in milliseconds.
        this.timeout = timeout;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Set the limit count of retries.
     *
     * @param retryCount The limit count of retries.
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setRetryCount(int retryCount) {
        // No range check is made. The value is stored as given.
        this.retryCount = retryCount;
        return this;
    }

    /**
     * Set a flag to indicate that if the request to be encrypted. Unset means encrypted.
     *
     * @param encrypt The flag to indicate that if the request to be encrypted.
     * @return The current {@link ThorBuilder}.
     */
    public ThorBuilder setEncrypt(Boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public Boolean isEncrypt() {
        // Never returns null, because the unset state maps to true.
        return encrypt != null ? encrypt : true;
    }

    public Boolean getEncrypt() {
        return encrypt;
    }


    public ThorBuilder setCallbackOnUI(boolean callbackOnUI) {
        this.callbackOnUI = callbackOnUI;
        return this;
    }

    public boolean isCallbackOnUI() {
        return callbackOnUI;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setRetryWhenHttpsFailed(boolean retryWhenHttpsFailed) {
        this.retryWhenHttpsFailed = retryWhenHttpsFailed;
    }

    public boolean isRetryWhenHttpsFailed() {
        return retryWhenHttpsFailed;
    }
}
