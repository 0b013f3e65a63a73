/*
 * Receives batch upload outcomes: truncated progress, the URLs in result order with a URL-to-path
 * map, or the failing file with its error.
 */
package melrelor.upload2;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface BatchUploadListener {
    void onProgress(int total);

    void onBatchSuccess(List<String> urls, Map<String, String> pathMap);

    void onBatchError(List<File> files, File file, int code, String message);
}
