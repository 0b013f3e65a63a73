package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * <pre>
 *  WDUpload接口类
 *  <p>
 *     对外提供单文件上传/批量文件上传/视频查询/任务取消等常用API。
 *  </p>
 *  </pre>
 */
public class WDUpload {
    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly built instance.
     */
    private volatile static WDUpload sInstance;

    /**
     * 获取单例的实例
     *
     * @return 单例
     */
    public static WDUpload getInstance() {
        // The second null check inside the lock stops two racing callers from each creating an
        // instance.
        if (sInstance == null) {
            synchronized (WDUpload.class) {
                if (sInstance == null) {
                    sInstance = new WDUpload();
                }
            }
        }
        return sInstance;
    }

    private WDUpload() {

    }

    public Map<String, String> getAccessPrivateImageHeaders(Context ctx) {
        return WDUploadImpl.getAuthHeaders(ctx);
    }

    /**
     * 设置请求上传凭证的实现
     *
     * @param provider provider
     */
    public void setUploadProvider(UploadProvider provider) {
        // setProvider is a static call, so the provider is not tied to this WDUpload instance.
        WDUploadImpl.setProvider(provider);
    }

    public UploadProvider getUploadProvider() {
        return WDUploadImpl.getProvider();
    }

    /**
     * <p>创建上传请求，单文件上传及多文件上传的统一接口</p>
     *
     * @return 上传请求
     */
    public WDUploadRequest createRequest() {
        return WDUploadImpl.newBuilder();
    }

    /**
     * <p>根据上传文件类型设置单个直传文件的最大大小，【上传文件类型】详见{@link UploadFileType}</p>
     *
     * @param fileSize     文件大小
     * @param uploadSource 上传文件类型
     */
    public void setMaxDirectTotalSize(long fileSize, UploadFileType uploadSource) {
        // Limits are kept per UploadFileType constant, not per request.
        WDUploadImpl.applyMaxDirectTotalSize(fileSize, uploadSource);
    }

    /**
     * <p>根据上传文件类型设置分片上传的单文件最大大小，【上传文件类型】详见{@link UploadFileType}</p>
     *
     * @param fileSize     文件大小
     * @param uploadSource 上传文件类型
     */
    public void setMaxChunkTotalSize(long fileSize, UploadFileType uploadSource) {
        WDUploadImpl.applyMaxChunkTotalSize(fileSize, uploadSource);
    }

    /**
     * <p>根据上传文件类型设置分片上传的单个分片的最小大小，【上传文件类型】详见{@link UploadFileType}</p>
     *
     * @param fileSize     分片大小
     * @param uploadSource 上传文件类型
     */
    public void setMinChunkSize(long fileSize, UploadFileType uploadSource) {
        WDUploadImpl.applyMinChunkSize(fileSize, uploadSource);
    }

    /**
     * 根据上传文件类型设置分片上传的单个分片的最大大小，【上传文件类型】详见{@link UploadFileType}
     *
     * @param fileSize     分片大小
     * @param uploadSource 上传文件类型
     */
    public void setMaxChunkSize(long fileSize, UploadFileType uploadSource) {
        WDUploadImpl.applyMaxChunkSize(fileSize, uploadSource);
    }

    /**
     * <p>根据上传文件类型设置是否启用文件扩展名校验，【上传文件类型】详见{@link UploadFileType}</p>
     * <p>默认启用，启用后请确保file的命名格式符合对应文件类型支持的扩展名</p>
     *
     * @param strictValidate 是否启用严格校验
     * @param uploadSource   上传文件类型
     */
    public void setStrictFileExtensionValidate(boolean strictValidate, UploadFileType uploadSource) {
        WDUploadImpl.applyStrictValidate(strictValidate, uploadSource);
    }

    /**
     * <p>设置所有文件类型的文件扩展名校验</p>
     * <p>默认启用，如果启用后请确保file的命名格式符合对应支持文件类型列表中列举出的格式</p>
     *
     * @param strictValidate 是否启用严格校验
     */
    public void setStrictFileExtensionValidate(boolean strictValidate) {
        // Applies to every type at once. The overload taking an UploadFileType changes only that
        // type.
        WDUploadImpl.applyStrictValidateToAll(strictValidate);
    }

    /**
     * <p>同步上传文件</p>
     *
     * @param request 上传数据封装
     */
    public UploadResult uploadSync(WDUploadRequest request) throws UploadException {
        return WDUploadImpl.uploadSync(request);
    }

    /**
     * <p>异步上传文件</p>
     *
     * @param request 上传数据封装
     */
    public void uploadAsync(WDUploadRequest request) {
        WDUploadImpl.uploadAsync(request);
    }

    /**
     * <p>同步批量上传文件</p>
     *
     * @param request 上传数据封装
     */
    public Map<File, UploadResult> uploadBatchSync(WDUploadRequest request) throws UploadException {
        return WDUploadImpl.uploadBatchSync(request);
    }

    /**
     * <p>异步批量上传文件</p>
     *
     * @param request 上传数据封装
     */
    public void uploadBatchAsync(WDUploadRequest request) {
        WDUploadImpl.uploadBatchAsync(request);
    }

    /**
     * <p>根据上传数据封装取消上传任务</p>
     *
     * @param request 上传数据封装
     */
    public void cancel(final WDUploadRequest request) {
        // Cancels by releasing this request's builder. The overload taking an id goes through
        // cancelUpload instead.
        WDUploadImpl.releaseBuilder(request);
    }

    /**
     * <p>根据上传任务id取消上传任务</p>
     */
    public void cancel(String requestId) {
        WDUploadImpl.cancelUpload(requestId);
    }

    /**
     * <p>同步查询视频上传结果</p>
     */
    public UploadResult queryVideoSync(Context ctx, String validToken, String appName) throws UploadException {
        // The query runs through WDUploadImpl.uploadVideo with the given token and app name, and
        // failures surface as UploadException.
        return WDUploadImpl.uploadVideo(ctx, validToken, appName);
    }

    /**
     * <p>异步查询视频上传结果</p>
     *
     * @param ctx            Context
     * @param uploadCallback 结果回调
     */
    public void queryVideoAsync(Context ctx, final String validToken, final String appName, final BaseUploadCallback uploadCallback) {
        WDUploadImpl.uploadVideoAsync(ctx, validToken, appName, uploadCallback);
    }
}
