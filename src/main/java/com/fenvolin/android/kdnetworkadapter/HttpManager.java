/*
 * A single shared HttpManager, set up once through init, passes HTTP requests, downloads and image
 * or audio uploads to services made by the configuration's factories. Every public call first
 * checks whether its service exists. Without one, async requests fail their callback with an
 * EmptyRequestError and return a no-op cancelable. Sync requests return null, and uploads and
 * downloads call onFail. The methods that take an HttpMethod send GET and POST to the dedicated
 * get/post methods and pass any other method to the service's generic request call. init may run
 * only once, and getConfiguration throws until it has finished.
 */
package com.fenvolin.android.kdnetworkadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.android.kdnetworkadapter.exception.SyncRequestException;
import com.fenvolin.android.kdnetworkadapter.impl.DefaultNetworkHelper;
import com.fenvolin.android.kdnetworkadapter.impl.DefaultParamsProvider;
import com.fenvolin.weishop.network.Callback;
import com.fenvolin.weishop.network.CancelableEntity;
import com.fenvolin.weishop.network.HttpMethod;
import com.fenvolin.weishop.network.api.IRequestError;
import com.qualator.framework.annotation.Export;

import java.util.Map;

@Export
public class HttpManager {
    /**
     * Created lazily by getInstance, and then shared by every caller in the process.
     */
    private static HttpManager httpManager;
    /**
     * Stays null until init creates it. Every request and download method checks it before use and
     * falls back to the error path when it is null.
     */
    private IHttpService2 iHttpService;
    /**
     * init sets this without a null check, so it can stay null after a successful init. The upload
     * methods then report onFail instead of uploading.
     */
    private IUploadService iUploadService;

    private HttpConfiguration configuration;

    /**
     * Read and written under the HttpManager.class lock in init. It is set only after every check
     * has passed, so an init that threw leaves it false and can be called again.
     */
    private boolean initialized = false;

    /**
     * Shared by all fallback failures that must reach the main thread. It is created on first use
     * in runOnUiThread.
     */
    private static Handler mainHandler = null;

    private HttpManager() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static HttpManager getInstance() {
        if (httpManager == null) {
            synchronized (HttpManager.class) {
                if (httpManager == null) {
                    httpManager = new HttpManager();
                }
            }
        }
        return httpManager;
    }

    /**
     * Builds a configuration with the default network helper and params provider, the fixed param
     * "kid"="1.1.0" and the caller's header provider. It then goes through the same once-only
     * checks as the overload below.
     */
    public void init(Context context, HttpConfiguration.HeaderProvider headerProvider) {
        init(new HttpConfiguration.HttpConfigurationBuilder()
                .context(context)
                .networkHelper(new DefaultNetworkHelper())
                .paramsProvider(new DefaultParamsProvider())
                .addParam("kid", "1.1.0")
                .headerProvider(headerProvider)
                .build());
    }

    /**
     * The checks run in order: already initialized, then null configuration, then missing factory.
     * The HTTP service is created and checked before the upload service is made.
     */
    public void init(HttpConfiguration configuration) {
        synchronized (HttpManager.class) {
            if (initialized) {
                throw new IllegalStateException("Configuration has been initialized!");
            }

            if (configuration == null) {
                throw new IllegalArgumentException("Configuration cannot be null!");
            }

            if (configuration.getHttpFactory() == null) {
                throw new IllegalArgumentException("IHttpFactory cannot be null!");
            }

            iHttpService = configuration.getHttpFactory().createHttpService();
            if (iHttpService == null) {
                throw new IllegalArgumentException("IHttpService cannot be null!");
            }
            iUploadService = configuration.getUploadFactory().createUploadService();

            this.configuration = configuration;

            initialized = true;
        }
    }

    /**
     * Guards against use before init. Unlike trace, it throws rather than silently doing nothing.
     */
    public HttpConfiguration getConfiguration() {
        if (!initialized) {
            throw new IllegalStateException("Configuration has not been initialized!");
        }
        return this.configuration;
    }

    /**
     * Reads the header provider's current map on each call. It returns null when there is no
     * provider, the provider returns no map, or the key is absent, and it throws before init.
     */
    @Deprecated
    public String getCustomHeaderValue(String key) {
        String value = null;
        HttpConfiguration.HeaderProvider headerProvider = getConfiguration().getHeaderProvider();
        if (headerProvider != null) {
            Map<String, String> headers = headerProvider.getHeaders();
            if (headers != null ) {
                 value = headers.get(key);
            }
        }
        return value;
    }

    /**
     * Quietly does nothing before init or when no tracer is configured, so callers may trace at
     * any time.
     */
    public void trace(String eventId, Map<String, String> attrs) {
        if (configuration == null || configuration.getTracer() == null) {
            return;
        }
        configuration.getTracer().trace(eventId, attrs);
    }

    @Deprecated
    public <T> CancelableEntity asyncGetUI(RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        // The true flag is the same UI flag that resolveHttpServiceError uses to post its failure
        // to the main thread.
        return iHttpService != null ? iHttpService.asyncGet(requestInfo, callback, true) : resolveHttpServiceError(callback, true);
    }

    /**
     * The common* variants call the service's common* methods, while the deprecated ones call the
     * older asyncGet/asyncPost family.
     */
    public <T> CancelableEntity commonAsyncGetUI(RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        return iHttpService != null ? iHttpService.commonAsyncGet(requestInfo, callback, true) : resolveHttpServiceError(callback, true);
    }

    @Deprecated
    public <T> CancelableEntity asyncGet(RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        return iHttpService != null ? iHttpService.asyncGet(requestInfo, callback, false) : resolveHttpServiceError(callback, false);
    }

    public <T> CancelableEntity commonAsyncGet(RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        return iHttpService != null ? iHttpService.commonAsyncGet(requestInfo, callback, false) : resolveHttpServiceError(callback, false);
    }

    @Deprecated
    public <T> CancelableEntity asyncPostUI(RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        return iHttpService != null ? iHttpService.asyncPost(requestInfo, callback, true) : resolveHttpServiceError(callback, true);
    }

    public <T> CancelableEntity commonAsyncPostUI(RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        return iHttpService != null ? iHttpService.commonAsyncPost(requestInfo, callback, true) : resolveHttpServiceError(callback, true);
    }

    @Deprecated
    public <T> CancelableEntity asyncPost(RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        return iHttpService != null ? iHttpService.asyncPost(requestInfo, callback, false) : resolveHttpServiceError(callback, false);
    }

    public <T> CancelableEntity commonAsyncPost(RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        return iHttpService != null ? iHttpService.commonAsyncPost(requestInfo, callback, false) : resolveHttpServiceError(callback, false);
    }

    @Deprecated
    public <T> CancelableEntity asyncRequestUI(HttpMethod method, RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        CancelableEntity cancelable;
        // Switching on a null method throws NullPointerException before any service check.
        switch (method) {
            case GET:
                cancelable = this.asyncGetUI(requestInfo, callback);
                break;
            case POST:
                cancelable = this.asyncPostUI(requestInfo, callback);
                break;
            default:
                // Methods other than GET and POST go straight to the service's generic
                // asyncRequest with the UI flag set.
                cancelable = iHttpService != null ? iHttpService.asyncRequest(method, requestInfo, callback, true) : resolveHttpServiceError(callback, true);
        }
        return cancelable;
    }

    public <T> CancelableEntity commonAsyncRequestUI(HttpMethod method, RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        CancelableEntity cancelable;
        switch (method) {
            case GET:
                cancelable = this.commonAsyncGetUI(requestInfo, callback);
                break;
            case POST:
                cancelable = this.commonAsyncPostUI(requestInfo, callback);
                break;
            default:
                cancelable = iHttpService != null ? iHttpService.commonAsyncRequest(method, requestInfo, callback, true) : resolveHttpServiceError(callback, true);
        }
        return cancelable;
    }

    @Deprecated
    public <T> CancelableEntity asyncRequest(HttpMethod method, RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        CancelableEntity cancelable;
        switch (method) {
            case GET:
                cancelable = this.asyncGet(requestInfo, callback);
                break;
            case POST:
                cancelable = this.asyncPost(requestInfo, callback);
                break;
            default:
                // Same fallback as the UI variant, but a missing service makes the callback run on
                // the caller's thread before this returns.
                cancelable = iHttpService != null ? iHttpService.asyncRequest(method, requestInfo, callback, false) : resolveHttpServiceError(callback, false);
        }
        return cancelable;
    }

    public <T> CancelableEntity commonAsyncRequest(HttpMethod method, RequestInfo requestInfo, Callback.CommonCallback<T> callback) {
        CancelableEntity cancelable;
        switch (method) {
            case GET:
                cancelable = this.commonAsyncGet(requestInfo, callback);
                break;
            case POST:
                cancelable = this.commonAsyncPost(requestInfo, callback);
                break;
            default:
                cancelable = iHttpService != null ? iHttpService.commonAsyncRequest(method, requestInfo, callback, false) : resolveHttpServiceError(callback, false);
        }
        return cancelable;
    }

    @Deprecated
    public <T> T get(RequestInfo requestInfo, Class<T> resultType) throws Exception {
        // Returns null when no service exists, so a null result may also mean init has not run.
        return iHttpService == null ? null : iHttpService.get(requestInfo, resultType);
    }

    /**
     * Declares SyncRequestException, where the deprecated get declares plain Exception.
     */
    public <T> T commonGet(RequestInfo requestInfo, Class<T> resultType) throws SyncRequestException {
        return iHttpService == null ? null : iHttpService.commonGet(requestInfo, resultType);
    }

    @Deprecated
    public <T> T post(RequestInfo requestInfo, Class<T> resultType) throws Exception {
        return iHttpService == null ? null : iHttpService.post(requestInfo, resultType);
    }

    public <T> T commonPost(RequestInfo requestInfo, Class<T> resultType) throws SyncRequestException {
        return iHttpService == null ? null : iHttpService.commonPost(requestInfo, resultType);
    }

    @Deprecated
    public <T> T request(HttpMethod method, RequestInfo requestInfo, Class<T> resultType) throws Exception {
        T t;
        // GET and POST reuse get/post, so they keep the same null-without-service behavior.
        switch (method) {
            case GET:
                t = this.get(requestInfo, resultType);
                break;
            case POST:
                t = this.post(requestInfo, resultType);
                break;
            default:
                t = iHttpService == null ? null : iHttpService.request(method, requestInfo, resultType);
        }
        return t;
    }

    /**
     * Same dispatch as request, but through the common* service calls.
     */
    public <T> T commonRequest(HttpMethod method, RequestInfo requestInfo, Class<T> resultType) throws SyncRequestException {
        T t;
        switch (method) {
            case GET:
                t = this.commonGet(requestInfo, resultType);
                break;
            case POST:
                t = this.commonPost(requestInfo, resultType);
                break;
            default:
                t = iHttpService == null ? null : iHttpService.commonRequest(method, requestInfo, resultType);
        }
        return t;
    }

    /**
     * Passes every argument unchanged. Without an upload service, callback.onFail runs at once on
     * the caller's thread with bizName and a plain Exception.
     */
    public void uploadImage(Context context, String bizName, String uploadImagePath,
                            IUploadService.UploadImageType imgType, Map<String, String> params,
                            IUploadService.IFileDataConversion fileDataConversion, IUploadService.UploadPolicy policy,
                            IUploadCallback.IUploadImageCallback callback) {
        if (iUploadService != null) {
            iUploadService.uploadImage(context, bizName, uploadImagePath, imgType, params, fileDataConversion, policy, callback);
        } else {
            callback.onFail(bizName, new Exception("iUploadService 为空"));
        }
    }

    /**
     * Shorter form that fixes the image type to JPG and sends null extra params.
     */
    public void uploadImage(Context context, String bizName, String uploadImagePath,
                            IUploadService.IFileDataConversion fileDataConversion,
                            IUploadService.UploadPolicy policy, IUploadCallback.IUploadImageCallback callback) {
        if (iUploadService != null) {
            iUploadService.uploadImage(context, bizName, uploadImagePath,
                    IUploadService.UploadImageType.JPG,null,
                    fileDataConversion, policy, callback);
        } else {
            callback.onFail(bizName, new Exception("iUploadService 为空"));
        }
    }

    /**
     * Audio counterpart of the full image upload, with the same synchronous onFail fallback.
     */
    public void uploadAudio(Context context, String bizName, String uploadAudioPath, Map<String, String> params,
                            IUploadService.IFileDataConversion fileDataConversion,
                            IUploadService.UploadPolicy policy, IUploadCallback.IUploadAudioCallback callback) {
        if (iUploadService != null) {
            iUploadService.uploadAudio(context, bizName, uploadAudioPath, params, fileDataConversion, policy, callback);
        } else {
            callback.onFail(bizName, new Exception("iUploadService 为空"));
        }
    }

    /**
     * Shorter form that passes null for both the extra params and the file data conversion.
     */
    public void uploadAudio(Context context, String bizName, String uploadAudioPath,
                            IUploadService.UploadPolicy policy, IUploadCallback.IUploadAudioCallback callback) {
        if (iUploadService != null) {
            iUploadService.uploadAudio(context, bizName, uploadAudioPath, null, null, policy, callback);
        } else {
            callback.onFail(bizName, new Exception("iUploadService 为空"));
        }
    }

    /**
     * Uses the same EmptyRequestError as the request fallback, and calls it directly on the
     * caller's thread.
     */
    public void download(String url, String savePath, Callback.DownloadCallback callback){
        if(iHttpService != null){
            iHttpService.download(url, savePath, callback);
        }else{
            callback.onFail(new IRequestError.EmptyRequestError());
        }
    }


    /**
     * Makes the result for a missing service, a NoOpCancelable whose cancel has nothing to stop.
     * With targetInUI the failure is posted, so it arrives after this method has returned.
     * Otherwise onFail runs before the return.
     */
    private <T> CancelableEntity resolveHttpServiceError(final Callback.CommonCallback<T> callback,
                                                               boolean targetInUI) {
        CancelableEntity cancelable = new CancelableEntity.NoOpCancelable();

        final IRequestError em = new IRequestError.EmptyRequestError();

        if (targetInUI) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(em);
                }
            });
        } else {
            callback.onFail(em);
        }
        return cancelable;
    }

    /**
     * Only the lazy creation of the handler is locked; the post happens outside the lock. Posting
     * to the main looper defers the runnable even when the caller is already on the main thread.
     */
    private static void runOnUiThread(Runnable runnable) {
        synchronized (HttpManager.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

}
