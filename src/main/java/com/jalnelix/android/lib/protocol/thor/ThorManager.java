/*
 * Gives one lazily created, process-wide instance as the public entry point, and forwards every
 * method to a single ThorManagerImpl built in the private constructor. init supplies the Context
 * and ThorConfiguration. The public executeAPI and executeAPIAsync calls take a ThorBuilder or a
 * ThorApiRequest. The package-private execute and executeAsync overloads that take a Type and a
 * ThorApi are the ones ThorApiProxy calls. cancel and cancelAll forward tag-based cancellation to
 * the same implementation.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.InterceptorManager;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.lang.reflect.Type;
import java.util.Map;

public final class ThorManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static ThorManager sInstance;

    private ThorManagerImpl thorManagerImpl;

    /**
     * The first call creates the instance under the class lock. The second null check stops two
     * threads that both passed the first check from each creating one. Later calls read the
     * volatile field without locking.
     */
    public static ThorManager getInstance() {
        if (sInstance == null) {
            synchronized (ThorManager.class) {
                if (sInstance == null) {
                    sInstance = new ThorManager();
                }
            }
        }
        return sInstance;
    }

    private ThorManager() {
        thorManagerImpl = new ThorManagerImpl();
    }

    boolean isInitialized() {
        return thorManagerImpl.isInitialized();
    }

    public AdapteeManager getAdapteeManager() {
        return thorManagerImpl.getAdapteeManager();
    }

    public InterceptorManager getInterceptorManager() {
        return thorManagerImpl.getInterceptorManager();
    }

    public ThorConfiguration getConfiguration() {
        return thorManagerImpl.getConfiguration();
    }

    public <T> boolean setConfig(ThorConfig config, T value) {
        return thorManagerImpl.setConfig(config, value);
    }

    public Boolean getBooleanConfig(ThorConfig config) {
        return thorManagerImpl.getBooleanConfig(config);
    }

    public Float getFloatConfig(ThorConfig config) {
        return thorManagerImpl.getFloatConfig(config);
    }

    public Integer getIntConfig(ThorConfig config) {
        return thorManagerImpl.getIntConfig(config);
    }

    public Long getLongConfig(ThorConfig config) {
        return thorManagerImpl.getLongConfig(config);
    }

    public String getStringConfig(ThorConfig config) {
        return thorManagerImpl.getStringConfig(config);
    }

    void reset() {
        thorManagerImpl.reset();
    }

    void reset(Context context, ThorConfiguration config) {
        thorManagerImpl.reset(context, config);
    }

    /**
     * This must run before ThorNativeBridge is first loaded if that class's loader fallback is to
     * run, because its static block reads getContext().
     */
    public void init(Context context, ThorConfiguration config) {
        thorManagerImpl.init(context, config);
    }

    public Context getContext() {
        return thorManagerImpl.getContext();
    }

    public String getUserAgent() {
        return thorManagerImpl.getUserAgent();
    }

    public String getReferrer(boolean withScheme) {
        return thorManagerImpl.getReferrer(withScheme);
    }

    public String getOrigin() {
        return thorManagerImpl.getOrigin();
    }

    public String getXOrigin() {
        return thorManagerImpl.getXOrigin();
    }

    public String getGzip(boolean request) {
        return thorManagerImpl.getGzip(request);
    }

    public String getThorVersion() {
        return thorManagerImpl.getThorVersion();
    }

    public String getThorHost() {
        return thorManagerImpl.getThorHost();
    }

    public String getAppKey() {
        return thorManagerImpl.getAppKey();
    }

    public String getAppSecret() {
        return thorManagerImpl.getAppSecret();
    }

    public String getEncryptKey() {
        return thorManagerImpl.getEncryptKey();
    }

    public String getHashKey() {
        return thorManagerImpl.getHashKey();
    }

    public int getEnv() {
        return thorManagerImpl.getEnv();
    }

    public String getAppId() {
        return thorManagerImpl.getAppId();
    }

    public String getAppAplias() {
        return thorManagerImpl.getAppAplias();
    }

    public ThorApkProvider getApkProvider() {
        return thorManagerImpl.getApkProvider();
    }

    public Map<String, Object> getContextParam(boolean async, String orgApiName, String apiPath, String apiName) {
        return thorManagerImpl.getContextParam(async, orgApiName, apiPath, apiName);
    }

    public <T> ThorResult<T> executeAPI(ThorBuilder thorBuilder) throws ThorException {
        return thorManagerImpl.executeAPI(thorBuilder);
    }

    <T> ThorResult<T> execute(ThorBuilder thorBuilder) throws ThorException {
        return thorManagerImpl.execute(thorBuilder);
    }

    <T> ThorResult<T> execute(HttpClient httpClient, ThorBuilder thorBuilder) throws ThorException {
        return thorManagerImpl.execute(httpClient, thorBuilder);
    }

    public <T> Cancellable executeAPIAsync(ThorBuilder thorBuilder, ThorCallback<T> callback) {
        return thorManagerImpl.executeAPIAsync(thorBuilder, callback);
    }

    /**
     * Runs a call described by name; see ThorApiRequest.
     */
    public <T> Cancellable executeAPIAsync(ThorApiRequest request, ThorCallback<T> callback) {
        // request.toBuilder() runs on the caller's thread first, so a null request throws
        // NullPointerException before anything is queued.
        return thorManagerImpl.executeAPIAsync(request.toBuilder(), callback);
    }

    <T> Cancellable executeAsync(ThorBuilder thorBuilder, ThorCallback<T> callback) {
        return thorManagerImpl.executeAsync(thorBuilder, callback);
    }

    <T> Cancellable executeAsync(HttpClient httpClient, ThorBuilder thorBuilder, ThorCallback<T> callback) {
        return thorManagerImpl.executeAsync(httpClient, thorBuilder, callback);
    }

    <T> ThorResult<T> execute(Type returnType, ThorApi thorApi, Object params) throws ThorException {
        // Synchronous path for ThorApiProxy. returnType is the method's generic return type, and
        // params is null, a single object or the ThorParameter map.
        return thorManagerImpl.execute(returnType, thorApi, params);
    }

    <T> Cancellable executeAsync(ThorApi thorApi, Object params, ThorCallback<T> callback) {
        // ThorApiProxy uses the four-argument overload below instead of this one.
        return thorManagerImpl.executeAsync(thorApi, params, callback);
    }

    <T> Cancellable executeAsync(Type callbackType, ThorApi thorApi, Object params, ThorCallback<T> callback) {
        // Asynchronous path for ThorApiProxy with the method's declared callback type.
        return thorManagerImpl.executeAsync(callbackType, thorApi, params, callback);
    }

    public final <T> T getService(final Class<T> service) {
        return thorManagerImpl.getService(service);
    }

    public final <T> T getService(final ClassLoader loader, final Class<T> service) {
        return thorManagerImpl.getService(loader, service);
    }

    public final void cancel(String tag) {
        thorManagerImpl.cancel(tag);
    }

    public final void cancelAll() {
        thorManagerImpl.cancelAll();
    }
}
