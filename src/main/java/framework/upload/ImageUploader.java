package framework.upload;

import android.content.Context;

import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadResult;

import java.io.File;

/**
 * Uploads a picture on the calling thread.
 */
public final class ImageUploader {
    private ImageUploader() {
    }

    /**
     * Blocks until the upload ends. Returns the result, or null after the callback heard the
     * failure; the callback hears on this thread.
     */
    public static UploadResult uploadSync(Context context, String scope, String path, UploadCallback callback) {
        if (path == null || path.length() == 0) {
            return new UploadRequest(context, null, scope, UploadFileType.IMAGE, null, callback, false).runSync();
        }
        return new UploadRequest(context, new File(path), scope, UploadFileType.IMAGE, null, callback, false).runSync();
    }
}
