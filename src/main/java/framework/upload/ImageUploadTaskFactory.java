package framework.upload;

import android.content.Context;

import com.jalnelix.android.lib.protocol.upload.UploadFileType;

import java.io.File;

/**
 * Starts the upload of a picture file, e.g. a video's cover.
 */
public final class ImageUploadTaskFactory {
    private ImageUploadTaskFactory() {
    }

    public static UploadHandle create(Context context, File file, String scope, UploadCallback callback) {
        return new UploadRequest(context, file, scope, UploadFileType.IMAGE, null, callback, true).start();
    }
}
