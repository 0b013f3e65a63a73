package framework.upload;

import android.content.Context;

import com.jalnelix.android.lib.protocol.upload.UploadFileType;

import java.io.File;
import java.util.Map;

/**
 * Starts the upload of a video file; the params (e.g. how its gif is cut) go along with it.
 */
public final class VideoUploadFactory {
    private VideoUploadFactory() {
    }

    public static UploadHandle create(Context context, File file, String scope, Map<String, String> params,
                                      UploadCallback callback) {
        return new UploadRequest(context, file, scope, UploadFileType.VIDEO, params, callback, true).start();
    }
}
