/*
 * Per-file upload callback. onSuccess gets the remote URL and local path, and onError gets null
 * when the file does not exist.
 */
package melrelor.upload2;

import com.jalnelix.android.lib.protocol.upload.UploadException;

public interface UploadCallback2 {
    void onProgress(float progress);

    void onError(UploadException e);

    void onSuccess(String url, String path);
}
