package framework.upload;

import android.content.Context;

import com.jalnelix.android.lib.protocol.upload.UploadFileType;

import java.io.File;

/**
 * Starts the upload of a picture by its path.
 */
public final class UploadTaskFactory {
    private UploadTaskFactory() {
    }

    public static UploadRequest create(Context context, String scope, String path, UploadCallback callback) {
        return new UploadRequest(context, new File(path), scope, UploadFileType.IMAGE, null, callback, true).start();
    }
}
