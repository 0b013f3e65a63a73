/*
 * Receives upload progress as a whole percent, errors with a code and two texts, and the final
 * result.
 */
package framework.publish;

public interface UploadListener<T> {
     void onProgress(int percent);

     void onError(int code, String message, String recommend);

     void onSuccess(T result);
}
