package melrelor.gif;

/**
 * End of an asynchronous image compression: the compressed file's path, or a failure.
 */
public interface CompressCallback {

    void onSuccess(String newPath);

    void onFailure();
}
