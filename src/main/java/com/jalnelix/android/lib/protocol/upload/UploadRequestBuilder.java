/*
 * Holds the settings of one upload or batch upload, its run-time state (cancel, pause, retry,
 * tracking data), and the code that delivers results to the caller's listeners. Callers chain
 * WDUploadRequest methods on it, and package code reads the values back through getters. transform
 * and cleanup create and remove temporary versions of the source file; the dispatch methods call
 * listeners directly or post them to the main thread. Every builder uses one static HTTP client
 * unless a client is set per request, and the request id is the key handed to that client's
 * cancel.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Package-private with a private constructor, so instances come only from newInstance or copy.
 */
class UploadRequestBuilder implements WDUploadRequest {

    /**
     * Static, so one client is shared by every builder in the process. The constructor fills it
     * only while it is null, and each use* method replaces it for this builder and every builder
     * created later. A client set through httpClient affects only its own builder.
     */
    static com.jalnelix.android.lib.client.core.HttpClient sharedHttpClient;

    private static final String LOG_TAG = "WDUploadBuilder";

    /**
     * Set only by the builder whose constructor created the shared client, or by a use* call that
     * succeeded; builders that found the client already made keep null here.
     */
    private String httpClientFactoryName;
    private Context context;
    private String scope = null;
    private File file;
    private List<File> files;
    /**
     * Needed before transform, which calls getFileType() on it; while null, the upload host
     * getters return the default hosts.
     */
    private UploadFileType fileType;
    private UploadPolicy policy;
    /**
     * Defaults to true and is set by https(...); isHttps also requires UploadHosts.secure(), so
     * true alone does not make URLs https.
     */
    private boolean autoAdjust = true;
    private boolean unAdjust;
    private boolean privateOnly;
    private boolean dispatchOnUi;
    private boolean callbackWhenSync;
    private boolean callbackBatchWhenSync;
    private WDUploadProgressListener progressListener;
    private FileTransformer transformer;
    /**
     * Single-file results go to callback and batch results to batchCallback; each dispatch method
     * does nothing when its target is null.
     */
    private WDUploadCallback callback;
    private WDUploadBatchCallback batchCallback;
    /**
     * Starts as the shared client; cancelRequest calls cancel on this instance, so copies holding
     * the same client are cancelled through the same call.
     */
    private com.jalnelix.android.lib.client.core.HttpClient httpClient;

    /**
     * A random UUID unless setTag replaces it; it is the key passed to httpClient.cancel, and copy
     * keeps the same id.
     */
    private String requestId;
    /**
     * Volatile because cancelRequest may run on a thread other than the one doing the upload.
     */
    private volatile boolean cancelled;
    private volatile boolean interruptOnCancel;
    private boolean paused;
    private boolean retrying;
    private int retryCount;

    /**
     * Created lazily by putTrackingParam and merged into every map sent through track2.
     */
    private Map<String, String> trackingParams;

    /**
     * When false, loginIfNeeded returns at once.
     */
    private boolean loginRequired  = true;

    /**
     * Output of the last transform stage; getUploadFile prefers it over file only while it exists
     * and is non-empty.
     */
    private File transformedFile;
    /**
     * Path of the file the compat stage read, kept so the custom transformer can clean it up after
     * transformedFile has been overwritten.
     */
    private File backupFile;
    /**
     * The custom transformer that ran, kept because transform overwrites the transformer field
     * with the compat transformer.
     */
    private FileTransformer appliedTransformer;

    private Map<String, String> extraParams;

    private boolean downgradeOnError;
    private boolean needZip = true;

    private String docRiskControl;
    private String fileRiskControl;

    private boolean batch;
    /**
     * Volatile so a run started on one thread is seen by a check made on another.
     */
    private volatile boolean executed;

    /**
     * Each WDUploadRequest method forwards to the matching setter or use* method and returns this
     * same builder, so chained calls configure one instance.
     */
    @Override
    public WDUploadRequest batchCallback(WDUploadBatchCallback batchCallback) {
        return setBatchCallback(batchCallback);
    }

    @Override
    public WDUploadRequest callback(WDUploadCallback callback) {
        return setCallback(callback);
    }

    @Override
    public WDUploadRequest callbackBatchWhenSync(boolean callbackBatchWhenSync) {
        return setCallbackBatchWhenSync(callbackBatchWhenSync);
    }

    @Override
    public WDUploadRequest callbackOnUI(boolean dispatchOnUi) {
        return setCallbackOnUi(dispatchOnUi);
    }

    @Override
    public WDUploadRequest callbackWhenSync(boolean callbackWhenSync) {
        return setCallbackWhenSync(callbackWhenSync);
    }

    @Override
    public WDUploadRequest context(Context context) {
        return applyContext(context);
    }

    @Override
    public WDUploadRequest file(File file) {
        return setFile(file);
    }

    @Override
    public WDUploadRequest fileType(UploadFileType fileType) {
        return setFileType(fileType);
    }

    @Override
    public WDUploadRequest files(List<File> files) {
        return setFiles(files);
    }

    @Override
    public WDUploadRequest forcePrivate(boolean privateOnly) {
        return setPrivateOnly(privateOnly);
    }

    @Override
    public WDUploadRequest forceUnAdjust(boolean unAdjust) {
        return setUnAdjust(unAdjust);
    }

    @Override
    public WDUploadRequest httpClient(HttpClient httpClient) {
        return setHttpClient(httpClient);
    }

    @Override
    public WDUploadRequest https(boolean autoAdjust) {
        return setAutoAdjust(autoAdjust);
    }

    @Override
    public WDUploadRequest policy(UploadPolicy policy) {
        return setPolicy(policy);
    }

    @Override
    public WDUploadRequest progress(WDUploadProgressListener progressListener) {
        return setProgressListener(progressListener);
    }

    @Override
    public WDUploadRequest scope(String scope) {
        return setScope(scope);
    }

    @Override
    public WDUploadRequest tag(String tag) {
        return setTag(tag);
    }

    @Override
    public WDUploadRequest transformer(FileTransformer transformer) {
        return setTransformer(transformer);
    }

    @Override
    public WDUploadRequest useCronet(Context context) {
        return initCronetClient(context);
    }

    @Override
    public WDUploadRequest useHttpUrlConnection(Context context) {
        return initHttpUrlConnectionClient(context);
    }

    @Override
    public WDUploadRequest useOkHttp(Context context) {
        return initOkHttpClient(context);
    }

    /**
     * The client is chosen only while sharedHttpClient is null. The cronet factory is tried first,
     * and on any Throwable, Errors included, the OkHttp factory is used instead. Only this path
     * records the factory name, so later builders keep a null name.
     */
    private UploadRequestBuilder() {
        if (sharedHttpClient == null) {
            // 优先使用 cronet
            try {
                sharedHttpClient = HttpClientFactory.PROVIDER
                        .getHttpClientFactory(
                                "com.jalnelix.android.lib.client.cronet.CronetClientFactory",
                                null).getHttpClient();
                httpClientFactoryName = "com.jalnelix.android.lib.client.cronet.CronetClientFactory";
            } catch (Throwable t) {
                // 使用 OkHttp
                sharedHttpClient = HttpClientFactory.PROVIDER
                        .getHttpClientFactory(
                                "com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory",
                                null).getHttpClient();
                httpClientFactoryName = "com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory";
            }
        }
        // Every builder starts on the shared client until httpClient(...) or a use* method changes
        // it.
        this.httpClient = sharedHttpClient;

        // Defaults: AUTO policy, callbacks posted to the UI thread, no cancel, pause or retry, and
        // a fresh random request id.
        policy = UploadPolicy.AUTO;
        cancelled = false;
        interruptOnCancel = false;
        paused = false;
        retrying = false;
        retryCount = 0;
        dispatchOnUi = true;
        callbackWhenSync = false;
        callbackBatchWhenSync = false;
        unAdjust = false;
        privateOnly = false;
        requestId = UUID.randomUUID().toString();
    }

    /**
     * Each call makes a new builder with its own random request id.
     */
    public static UploadRequestBuilder newInstance() {
        return new UploadRequestBuilder();
    }

    /**
     * Makes a builder for another run of the same request. The private constructor runs first but
     * keeps the existing shared client. file, files and extraParams are shared references.
     * httpClient and requestId are the same, so one cancel reaches both. cancelled carries over,
     * while pause and retry restart at zero. batchCallback, loginRequired, tracking params,
     * transform results and executed are not copied and keep their defaults.
     */
    UploadRequestBuilder copy() {
        UploadRequestBuilder builder = new UploadRequestBuilder();
        builder.context = this.context;
        builder.autoAdjust = this.autoAdjust;
        builder.scope = this.scope;
        builder.unAdjust = this.unAdjust;
        builder.privateOnly = this.privateOnly;
        builder.dispatchOnUi = this.dispatchOnUi;
        builder.callbackWhenSync = this.callbackWhenSync;
        builder.callbackBatchWhenSync = this.callbackBatchWhenSync;
        builder.callback = this.callback;
        builder.progressListener = this.progressListener;
        builder.transformer = this.transformer;
        builder.fileType = this.fileType;
        builder.policy = this.policy;
        builder.file = this.file; // not create a new copy
        builder.files = this.files; // not create a new copy
        // 将 HttpClient 也传给复制的对象, 使 cancel 作用于同一个 HttpClient
        builder.httpClient = this.httpClient;
        builder.requestId = this.requestId;
        builder.cancelled = this.cancelled;
        builder.interruptOnCancel = this.interruptOnCancel;
        builder.paused = false;
        builder.retrying = false;
        builder.retryCount = 0;
        builder.downgradeOnError = this.downgradeOnError;
        builder.extraParams = this.extraParams;
        builder.needZip = this.needZip;
        builder.fileRiskControl = this.fileRiskControl;
        builder.docRiskControl = this.docRiskControl;
        return builder;
    }

    /**
     * Keeps only the first non-null context, stored as its application context so the builder
     * holds no activity; later calls have no effect.
     */
    public UploadRequestBuilder applyContext(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
        return this;
    }

    // 使用 cronet
    public UploadRequestBuilder initCronetClient(Context context) {
        // The context rule is the same as in applyContext.
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
        // Replaces the static client, so builders created later also use cronet. On any Throwable
        // the stack trace is printed and both the shared and the own client stay as they were.
        try {
            sharedHttpClient = HttpClientFactory.PROVIDER
                    .getHttpClientFactory(
                                    "com.jalnelix.android.lib.client.cronet.CronetClientFactory",
                                    null).getHttpClient();
            httpClient = sharedHttpClient;
            httpClientFactoryName = "com.jalnelix.android.lib.client.cronet.CronetClientFactory";
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return this;
    }

    // 使用 okhttp
    public UploadRequestBuilder initOkHttpClient(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
        try {
            // Same as the cronet variant, with the OkHttp factory.
            sharedHttpClient = HttpClientFactory.PROVIDER
                    .getHttpClientFactory(
                            "com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory",
                            null).getHttpClient();
            httpClient = sharedHttpClient;
            httpClientFactoryName = "com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory";
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return this;
    }

    /**
     * Null unless this builder created the shared client or a use* call on it succeeded.
     */
    String getHttpClientFactoryName() {
        return httpClientFactoryName;
    }

    // 使用 httpurlconnection
    public UploadRequestBuilder initHttpUrlConnectionClient(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
        try {
            // Same as the cronet variant, with the HttpURLConnection factory.
            sharedHttpClient = HttpClientFactory.PROVIDER
                    .getHttpClientFactory(
                            "com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory",
                            null).getHttpClient();
            httpClient = sharedHttpClient;
            httpClientFactoryName = "com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory";
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return this;
    }

    @Override
    public WDUploadRequest forceLogin(boolean loginRequired) {
        this.loginRequired = loginRequired;
        return this;
    }

    public UploadRequestBuilder setScope(String scope){
         this.scope = scope;
         return this;
    }

    /**
     * Throws IllegalArgumentException when a single file is given while a non-empty files list is
     * set; a null or empty list lets it pass. The field is assigned before the check runs.
     */
    public UploadRequestBuilder setFile(File file) {
        this.file = file;
        if (file != null && files != null && files.size()>0)
            throw new IllegalArgumentException("can't set args both file and files");
        return this;
    }

    /**
     * Mirrors setFile: a non-empty list is refused while a single file is set, and the field is
     * assigned before the check.
     */
    public UploadRequestBuilder setFiles(List<File> files) {
        this.files = files;
        if (this.file != null && files != null && files.size()>0)
            throw new IllegalArgumentException("can't set args both file and files");
        return this;
    }

    public UploadRequestBuilder setFileType(UploadFileType fileType) {
        this.fileType = fileType;
        return this;
    }

    public UploadRequestBuilder setPolicy(UploadPolicy policy) {
        this.policy = policy;
        return this;
    }

    public UploadRequestBuilder setAutoAdjust(boolean autoAdjust) {
        this.autoAdjust = autoAdjust;
        return this;
    }

    public UploadRequestBuilder setUnAdjust(boolean unAdjust){
        this.unAdjust = unAdjust;
        return this;
    }

    public UploadRequestBuilder setPrivateOnly(boolean privateOnly){
        this.privateOnly = privateOnly;
        return this;
    }

    public UploadRequestBuilder setProgressListener(
            WDUploadProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /**
     * 注意, 如果使用了 transform, 上传需要使用 transform 后的文件, 而非原文件.
     */
    public UploadRequestBuilder setTransformer(FileTransformer transformer) {
        this.transformer = transformer;
        return this;
    }

    public UploadRequestBuilder setCallback(WDUploadCallback callback) {
        this.callback = callback;
        return this;
    }

    public UploadRequestBuilder setBatchCallback(
            WDUploadBatchCallback batchCallback) {
        this.batchCallback = batchCallback;
        return this;
    }

    public UploadRequestBuilder setCallbackOnUi(boolean dispatchOnUi) {
        this.dispatchOnUi = dispatchOnUi;
        return this;
    }

    public UploadRequestBuilder setCallbackWhenSync(boolean callbackWhenSync) {
        this.callbackWhenSync = callbackWhenSync;
        return this;
    }

    public UploadRequestBuilder setCallbackBatchWhenSync(
            boolean callbackBatchWhenSync) {
        this.callbackBatchWhenSync = callbackBatchWhenSync;
        return this;
    }

    /**
     * The tag replaces the request id, which is the key cancelRequest passes to the client; a null
     * tag makes cancelRequest skip the client call.
     */
    public UploadRequestBuilder setTag(String tag) {
        this.requestId = tag;
        return this;
    }

    /**
     * Overrides the client for this builder only; the static shared client is unchanged.
     */
    public UploadRequestBuilder setHttpClient(com.jalnelix.android.lib.client.core.HttpClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    @Override
    public WDUploadRequest extraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    @Override
    public WDUploadRequest errorDowngrade(boolean errorDowngrade) {
        this.downgradeOnError = errorDowngrade;
        return this;
    }

    public boolean isErrorDowngrade() {
        return this.downgradeOnError;
    }

    @Override
    public WDUploadRequest needZip(boolean needZip) {
        this.needZip = needZip;
        return this;
    }

    public boolean isNeedZip() {
        return needZip;
    }

    @Override
    public WDUploadRequest docRiskControl(String docRiskControl) {
        this.docRiskControl = docRiskControl;
        return this;
    }

    public String getDocRiskControl() {
        return docRiskControl;
    }

    @Override
    public WDUploadRequest fileRiskControl(String fileRiskControl) {
        this.fileRiskControl = fileRiskControl;
        return this;
    }

    public String getFileRiskControl() {
        return fileRiskControl;
    }

    Context getContext() {
        return context;
    }

    String getScope() {
        return scope;
    }

    /**
     * Example: a transformed file of zero length, or one that was deleted, makes this return the
     * original file.
     */
    File getUploadFile() {
        if (transformedFile != null && transformedFile.exists()
                && transformedFile.length() > 0) {
            return transformedFile;
        }
        return file;
    }

    List<File> getFiles() {
        return files;
    }

    File getFile() {
        return file;
    }

    File getTransformedFile() {
        return transformedFile;
    }

    /**
     * Runs in two stages under the builder's lock. With a custom transformer, a usable
     * transformedFile ends the call at once and the compat stage is skipped too. Otherwise the
     * custom output becomes transformedFile, the path about to be read is kept in backupFile, and
     * the transformer is remembered. Then the field is replaced by a FileCompatTransformer for the
     * file type and applied to the current upload file.
     */
    synchronized void transform() {
        Log.d(LOG_TAG, "transform invoked");

        // 先进行自定义变形操作
        if (null != transformer) {
            // Example: on a second call the field already holds the compat transformer, so a
            // usable result from the first call returns here and nothing is redone.
            if (null != transformedFile && transformedFile.exists()
                    && transformedFile.length() > 0) {
                return;
            }

            this.transformedFile = transformer.transform(file);
            // getUploadFile gives the custom output when usable and the original otherwise, so
            // backupFile names whichever file the compat stage will read.
            this.backupFile = new File(getUploadFile().getAbsolutePath());
            this.appliedTransformer = this.transformer;
        }

        // 再按文件类型进行转换
        transformer = new FileCompatTransformer(getFileType2().getFileType());
        runTransformer(transformer);
    }

    private void runTransformer(final FileTransformer transformer) {
        // The result replaces transformedFile even when the input was the original file.
        transformedFile = transformer.transform(getUploadFile());
    }

    /**
     * Two cleanups because two transformers may have made files. The current transformer, the
     * compat one once transform has run, gets file and transformedFile, and the custom one gets
     * file and backupFile. Each reference is cleared after its cleanup.
     */
    synchronized void cleanup() {
        // 清除 transformer 产生的临时文件
        if (transformer != null) {
            transformer.cleanup(file, transformedFile);
            transformedFile = null;
        }

        if (appliedTransformer != null) {
            appliedTransformer.cleanup(file, backupFile);
            backupFile = null;
        }
    }

    UploadFileType getFileType2() {
        return fileType;
    }

    UploadPolicy getPolicy() {
        return policy;
    }

    boolean isDispatchOnUi() {
        return dispatchOnUi;
    }

    boolean isCallbackWhenSync() {
        return callbackWhenSync;
    }

    boolean isCallbackBatchWhenSync() {
        return callbackBatchWhenSync;
    }

    WDUploadCallback getCallback() {
        return callback;
    }

    WDUploadProgressListener getProgressListener() {
        return progressListener;
    }

    FileTransformer getTransformer() {
        return transformer;
    }

    Map<String, String> getExtraParams() {
        return extraParams;
    }

    boolean isAutoAdjust() {
        return autoAdjust;
    }

    /**
     * The upload host: the secure one when https is used.
     */
    String getDomain() {
        return isHttps() ? getUploadHostSecure() : getUploadHost();
    }

    /**
     * Whether upload URLs use https: asked for (https(true), the default) and allowed by the
     * upload.scheme setting.
     */
    boolean isHttps() {
        return autoAdjust && UploadHosts.secure();
    }

    /**
     * The host name to send when the URL carries an address instead (debug hosts).
     */
    String getHostHeader() {
        // Unlike getUploadHost, fileType is ignored here; with no provider the env value 3 is used
        // as it stands.
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        int env = provider != null ? provider.env(context) : 3;
        return isHttps() ? UploadHosts.secureHostForEnv(env) : UploadHosts.hostForEnv(env);
    }

    /**
     * Marks an upload made as part of a batch; the tracking data says so.
     */
    void setBatch(boolean batch) {
        this.batch = batch;
        // String.valueOf gives "true" or "false", never empty, so putTrackingParam always stores
        // it.
        putTrackingParam("batch", String.valueOf(batch));
    }

    /**
     * A builder runs once; a second run is refused.
     */
    boolean isExecuted() {
        return executed;
    }

    void setExecuted(boolean executed) {
        this.executed = executed;
    }

    /**
     * Marks a request started asynchronously; the tracking data says so.
     */
    UploadRequestBuilder setAsync(boolean async) {
        // Stored under async for the next track2 call.
        putTrackingParam("async", String.valueOf(async));
        return this;
    }

    /**
     * Records whether every chunk of a chunked upload went through.
     */
    void setChunkSuccess(boolean chunkSuccess) {
        // Stored under chunk_success for the next track2 call.
        putTrackingParam("chunk_success", String.valueOf(chunkSuccess));
    }

    String getUploadHost() {
        // A null fileType selects the default host even when a provider is registered.
        if (fileType == null) {
            return UploadHosts.DEFAULT_HOST;
        }

        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        // With no provider the default host is used; otherwise the provider's env picks the host.
        if (provider == null) {
            return UploadHosts.DEFAULT_HOST;
        }

        return UploadHosts.hostForEnv(provider.env(context));
    }

    String getUploadHostSecure() {
        // Same rules as getUploadHost, with the secure hosts.
        if (fileType == null) {
            return UploadHosts.DEFAULT_SECURE_HOST;
        }

        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (provider == null) {
            return UploadHosts.DEFAULT_SECURE_HOST;
        }

        return UploadHosts.secureHostForEnv(provider.env(context));
    }

    boolean isDebug() {
        // This query and the provider-backed ones below fetch the provider on each call and return
        // false or null when none is registered.
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        return provider != null && provider.isDebug(context);
    }

    boolean isLogin() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        return provider != null && provider.isLogin(context);
    }

    String getUserId() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (provider == null) {
            return null;
        }

        return provider.getUserId(context);
    }

    String getDuid() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (provider == null) {
            return null;
        }

        return provider.getDUID(context);
    }

    String getToken() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (provider == null) {
            return null;
        }

        return provider.getToken(context);
    }

    boolean isAutoRefresh() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        return provider != null && provider.autoRefresh(context);
    }

    boolean shouldRefreshToken() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        return provider != null && provider.refreshToken(context);
    }

    com.jalnelix.android.lib.client.core.HttpClient getHttpClient2() {
        return this.httpClient;
    }

    boolean isUnAdjust() {
        return unAdjust;
    }

    boolean isPrivateOnly() {
        return privateOnly;
    }

    String getRequestId() {
        return this.requestId;
    }

    boolean isCancelled() {
        return this.cancelled;
    }

    boolean isInterruptOnCancel() {
        return this.interruptOnCancel;
    }

    void cancel() {
        // Cancels with interruptOnCancel set to true.
        cancelRequest(true);
    }

    void cancelRequest(boolean interruptOnCancel) {
        // The flags are set before the client call, so a thread polling isCancelled sees the
        // cancel even if the client has nothing running under this id.
        this.cancelled = true;
        this.interruptOnCancel = interruptOnCancel;
        if (this.requestId != null) {
            httpClient.cancel(this.requestId);
        }
    }

    /**
     * paused, retrying and retryCount are read and written only through these synchronized
     * methods, so threads see one consistent state.
     */
    synchronized boolean isPaused() {
        return paused;
    }

    synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    synchronized boolean isRetrying() {
        return retrying;
    }

    synchronized void setRetrying(boolean retrying) {
        // Each call with true adds one. Example: true, false, true leaves retryCount 2 and
        // retrying true. A call with false leaves the count as it is.
        if (retrying) {
            retryCount++;
        }
        this.retrying = retrying;
    }

    synchronized int getRetryCount() {
        return retryCount;
    }

    synchronized void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        // Keeps retrying in step with the count: 3 sets retrying true, while 0 or a negative value
        // sets it false.
        if (retryCount > 0) {
            retrying = true;
        } else {
            retrying = false;
        }
    }

    void dispatchProgress(long bytesSent, long bytesTotal, float progress) {
        if (progressListener != null) {
            // The listener is called directly on the main thread, or when UI dispatch is off.
            // Otherwise a task is posted carrying copies of the three values, so later progress
            // calls cannot change what this one delivers.
            if (dispatchOnUi
                    && Thread.currentThread().getId() != Looper
                    .getMainLooper().getThread().getId()) {
                UploadExecutor.runOnMainThread(new ProgressTask(bytesSent, bytesTotal, progress, progressListener));
            } else {
                progressListener.onProgress(bytesSent, bytesTotal, progress);
            }
        }
    }

    void dispatchSuccess(UploadResult result) {
        if (callback != null) {
            if (dispatchOnUi
                    && Thread.currentThread().getId() != Looper
                    .getMainLooper().getThread().getId()) {
                // Reports the original file, not the transformed one, along with the result.
                UploadExecutor.runOnMainThread(new SuccessTask(file, result, callback));
            } else {
                callback.onSuccess(file, result);
            }
        }
    }

    void dispatchBatchSuccess(Map<File, UploadResult> results) {
        if (batchCallback != null) {
            if (dispatchOnUi
                    && Thread.currentThread().getId() != Looper
                    .getMainLooper().getThread().getId()) {
                // The posted task builds the two lists only when it runs, so changes to the map
                // before then are seen.
                UploadExecutor.runOnMainThread(new BatchSuccessTask(results, batchCallback));
            } else {
                // The callback gets two lists built from the map's key set and values.
                batchCallback.onBatchSuccess(new ArrayList<>(results.keySet()), new ArrayList<>(results.values()));
            }
        }
    }

    void dispatchError(UploadException exception) {
        if (callback != null) {
            if (dispatchOnUi
                    && Thread.currentThread().getId() != Looper
                    .getMainLooper().getThread().getId()) {
                // With no callback the error is not reported anywhere.
                UploadExecutor.runOnMainThread(new ErrorTask(file, exception, callback));
            } else {
                callback.onError(file, exception);
            }
        }
    }

    void dispatchBatchError(File file, UploadException exception) {
        if (batchCallback != null) {
            if (dispatchOnUi
                    && Thread.currentThread().getId() != Looper
                    .getMainLooper().getThread().getId()) {
                // The whole files list is passed along with the one file that failed.
                UploadExecutor.runOnMainThread(new BatchErrorTask(files, file, exception, batchCallback));
            } else {
                batchCallback.onBatchError(files, file, exception);
            }
        }
    }

    void dispatchFinish() {
        if (callback != null) {
            if (dispatchOnUi
                    && Thread.currentThread().getId() != Looper
                    .getMainLooper().getThread().getId()) {
                // Like dispatchSuccess, this reports the original file.
                UploadExecutor.runOnMainThread(new FinishTask(file, callback));
            } else {
                callback.onFinish(file);
            }
        }
    }

    void dispatchBatchFinish() {
        if (batchCallback != null) {
            if (dispatchOnUi
                    && Thread.currentThread().getId() != Looper
                    .getMainLooper().getThread().getId()) {
                UploadExecutor.runOnMainThread(new BatchFinishTask(files, batchCallback));
            } else {
                batchCallback.onBatchFinish(files);
            }
        }
    }

    void loginIfNeeded() {
        // Skipped when forceLogin(false) was set.
        if (!this.loginRequired) return ;

        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (provider != null) {
            // Login always runs on the main thread: it is posted from other threads and called
            // directly on the main thread. The posted LoginTask looks up the provider again when
            // it runs.
            if (Thread.currentThread().getId() != Looper
                    .getMainLooper().getThread().getId()) {
                UploadExecutor.runOnMainThread(new LoginTask(context));
            }
            else{
                WDUpload.getInstance().getUploadProvider().login(context);
            }
        }
    }

    void track2(Map<String, String> params) {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (provider != null) {
            // Changes the caller's map: tracking params are added and overwrite equal keys.
            // chunk_start and chunk_finish_start are then removed, whichever side they came from.
            if (params != null && trackingParams != null
                    && trackingParams.size() > 0) {
                params.putAll(trackingParams);
            }
            if (params != null) {
                params.remove("chunk_start");
                params.remove("chunk_finish_start");
            }
            // A null map is passed on as null; without a provider nothing is sent.
            WDUpload.getInstance().getUploadProvider().track("WDUpload", params);
        }
    }

    synchronized void putTrackingParam(String key, String value) {
        // Null keys and null or empty values are ignored. Synchronized so concurrent writers do
        // not both create the map.
        if (key == null || value == null || value.length()==0) return;

        if (this.trackingParams == null) {
            this.trackingParams = new HashMap<String, String>();
        }
        this.trackingParams.put(key, value);
    }

    String getTrackingParam(String key) {
        // Returns null both when no tracking map exists and when the key is absent.
        if (this.trackingParams == null || this.trackingParams.size() == 0) return null;

        return this.trackingParams.get(key);
    }

    String removeTrackingParam(String key){
        if (this.trackingParams == null || this.trackingParams.size() == 0) return null;

        // Returns the removed value, or null when there was nothing to remove.
        return this.trackingParams.remove(key);
    }

    /**
     * Posted by dispatchProgress. Like the other tasks below, it drops its references after
     * running, so a task still held elsewhere keeps nothing alive.
     */
    static class ProgressTask implements Runnable {

        private long bytesSent;
        private long bytesTotal;
        private float progress;
        private WDUploadProgressListener progressListener;

        ProgressTask(long bytesSent, long bytesTotal, float progress, WDUploadProgressListener progressListener) {
            this.bytesSent = bytesSent;
            this.bytesTotal = bytesTotal;
            this.progress = progress;
            this.progressListener = progressListener;
        }

        @Override
        public void run() {
            // Called on the main thread with the values captured at dispatch time.
            progressListener.onProgress(bytesSent, bytesTotal, progress);
            bytesSent = 0;
            bytesTotal = 0;
            progress = 0f;
            progressListener = null;
        }
    }

    static class SuccessTask implements Runnable {

        private File file;
        private UploadResult result;
        private WDUploadCallback callback;

        SuccessTask(File file, UploadResult result, WDUploadCallback callback) {
            this.file = file;
            this.result = result;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Receives the original file captured at dispatch time.
            callback.onSuccess(file, result);
            file = null;
            result = null;
            callback = null;
        }
    }

    static class BatchSuccessTask implements Runnable {

        private Map<File, UploadResult> resultMap;
        private WDUploadBatchCallback callback;

        BatchSuccessTask(Map<File, UploadResult> resultMap, WDUploadBatchCallback callback) {
            this.resultMap = resultMap;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The lists are built here on the main thread from the map passed at dispatch time.
            callback.onBatchSuccess(new ArrayList<>(resultMap.keySet()), new ArrayList<>(resultMap.values()));
            resultMap = null;
            callback = null;
        }
    }

    static class ErrorTask implements Runnable {

        private File file;
        private UploadException exception;
        private WDUploadCallback callback;

        ErrorTask(File file, UploadException exception, WDUploadCallback callback) {
            this.file = file;
            this.exception = exception;
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onError(file, exception);
            file = null;
            exception = null;
            callback = null;
        }
    }

    static class BatchErrorTask implements Runnable {

        private List<File> files;
        private File file;
        private UploadException exception;
        private WDUploadBatchCallback callback;

        BatchErrorTask(List<File> files, File file, UploadException exception, WDUploadBatchCallback callback) {
            this.files = files;
            this.file = file;
            this.exception = exception;
            this.callback = callback;
        }

        @Override
        public void run() {
            // files is the whole batch list and file is the one that failed.
            callback.onBatchError(files, file, exception);
            files = null;
            file = null;
            exception = null;
            callback = null;
        }
    }

    static class FinishTask implements Runnable {

        private File file;
        private WDUploadCallback callback;

        FinishTask(File file, WDUploadCallback callback) {
            this.file = file;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Receives the original file captured at dispatch time.
            callback.onFinish(file);
            file = null;
            callback = null;
        }
    }

    static class BatchFinishTask implements Runnable {

        private List<File> files;
        private WDUploadBatchCallback callback;

        BatchFinishTask(List<File> files, WDUploadBatchCallback callback) {
            this.files = files;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Receives the whole batch list.
            callback.onBatchFinish(files);
            files = null;
            callback = null;
        }
    }

    static class LoginTask implements Runnable {

        private Context context;

        LoginTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // The provider is fetched when the task runs, not when it is posted.
            WDUpload.getInstance().getUploadProvider().login(context);
            this.context = null;
        }
    }

}
