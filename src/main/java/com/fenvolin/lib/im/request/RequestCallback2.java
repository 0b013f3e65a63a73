/*
 * Defines callbacks for network requests. Every variant receives failures and upload progress, and
 * the nested interfaces add an onSuccess that carries two or three strings.
 */
package com.fenvolin.lib.im.request;

/**
 * 网络请求中的接口回调
 *
 */
public interface RequestCallback2 {
    /**
     * 网络相关回调
     */
    void onFail(String msg, Throwable e);

    /**
     * 上传回调
     */
    void onUploadProgress(final long count, final long total);

    public interface PairResultCallback extends RequestCallback2 {
        void onSuccess(String accessId, String policy);
    }

    public interface TripleResultCallback extends RequestCallback2 {
        void onSuccess(String accessId, String policy, String signature);
    }

    /**
     * It declares the same onSuccess signature as TripleResultCallback; the two differ only in
     * type.
     */
    public interface TripleResultWithUploadCallback extends RequestCallback2 {
        void onSuccess(String accessId, String policy, String signature);
    }


}
