/*
 * Gets integer progress, the published result, or an error with a code and detail.
 */
package melrelor.publish;

public interface PublishListener<T> {
    void onProgress(int progress);

    void onSuccess(T t);

    void onError(int code, String errorMsg, String detail);
}
