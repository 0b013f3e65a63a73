/*
 * Uploads a value of type T and reports the outcome to a Callback2 as success or failure.
 */
package melrelor.logupload;

public interface Uploader<T> {
    void upload(T data, Callback2<T> callback);

    public interface Callback2<T> {
        void onFailure(T data, Throwable error);

        void onSuccess(T data);
    }
}
