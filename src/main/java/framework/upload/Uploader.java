/*
 * Defines the upload contract: an implementation sends data and hands the same data back through
 * onSuccess or onError.
 */
package framework.upload;

/**
 * upload数据接口
 */
public interface Uploader<T> {

    /**
     * upload 状态接口
     */
    interface Callback<T> {
        void onSuccess(T data);

        void onError(T data, Throwable error);
    }

    /**
     * upload数据接口
     */
    void upload(T data, Callback<T> callback);
}
