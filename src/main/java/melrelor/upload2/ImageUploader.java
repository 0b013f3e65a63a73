/*
 * Blocking counterpart of AsyncUploader: WDUpload.uploadSync runs on the caller's thread and the
 * UploadResult is returned directly. It uses the same configured size limit, defaulting to
 * 5,242,880 bytes, and the same rule of attaching compression only above that limit. When a
 * listener is given, callbackWhenSync(true) asks the library to deliver callbacks for a
 * synchronous upload as well. Failures reach the caller either as a thrown UploadException or,
 * from uploadImage, as a null return.
 */
package melrelor.upload2;

import android.content.Context;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.util.MediaEventLogger;
import com.jalnelix.android.lib.protocol.upload.FileTransformer;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadPolicy;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;

import java.io.File;

public class ImageUploader {

    /**
     * Returns null in two cases. If the file is missing, onError(null) is called first. If an
     * UploadException is thrown, only its stack trace is printed and the listener gets nothing
     * from this catch.
     */
    public static UploadResult uploadImage(Context context, String bizScope, String imagePath, UploadCallback2 listener) {
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            if (listener != null) {
                listener.onError(null);
            }
            return null;
        }
        try {
            long limit = CloudConfig2.getLong("uploadImageFileSize", 5 * 1024 * 1024);
            return uploadImageLimited(context, bizScope, limit, imageFile, listener);
        } catch (UploadException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes UploadException up to the caller instead of catching it.
     */
    public static UploadResult uploadImageLimited(Context context, String bizScope, long maxSize, File imageFile, UploadCallback2 listener) throws UploadException {
        FileTransformer transformer = new ImageCompressTransformer(maxSize);
        return uploadFile(context, null, bizScope, UploadFileType.IMAGE, transformer, imageFile, listener);
    }

    public static UploadResult uploadFile(Context context, String tag, String bizScope, UploadFileType fileType,
            FileTransformer transformer, File imageFile, UploadCallback2 listener) throws UploadException {
        WDUploadRequest request = buildRequest(context, tag, bizScope, fileType, imageFile, listener, true);
        if (transformer instanceof ImageCompressTransformer) {
            long limit = ((ImageCompressTransformer) transformer).getMaxFileSize();
            // Attaches the transformer only when the file is strictly larger than the limit, so a
            // file exactly at the limit is sent as is.
            if (limit < imageFile.length()) {
                request.transformer(transformer);
            }
        }
        // Blocks until the upload ends, so it must not be called on a thread that cannot block.
        return WDUpload.getInstance().uploadSync(request);
    }

    /**
     * The parameter named imageFile holds the UploadFileType. callbackOnUI is passed through from
     * uploadFile, which always sets it to true.
     */
    private static WDUploadRequest buildRequest(final Context context, final String tag, final String bizScope,
            final UploadFileType imageFile,
            final File file, final UploadCallback2 listener, boolean callbackOnUI) {
        WDUploadRequest request = RequestFactory.newRequest();
        request
                .context(context)
                .scope(bizScope)
                .progress(new WDUploadProgressListener() {
                    @Override
                    public void onProgress(long total, long uploaded, float percent) {
                        if (listener != null) {
                            listener.onProgress(percent);
                        }
                    }
                })
                .file(file)
                .files(null)
                .fileType(imageFile)
                .policy(defaultPolicy())
                .callbackOnUI(callbackOnUI);
        if (tag != null && tag.length() > 0) {
            request.tag(tag);
        }
        if (listener != null) {
            request.callback(new WDUploadCallback() {
                @Override
                public void onFinish(File file) {

                }

                @Override
                public void onSuccess(File file, UploadResult result) {
                    // Gives the listener the remote URL and the local absolute path.
                    listener.onSuccess(result.getUrl(), file.getAbsolutePath());
                }

                @Override
                public void onError(File file, UploadException e) {
                    listener.onError(e);
                    // The listener is notified first and the error is logged afterwards.
                    MediaEventLogger.logError(e, "PictureSyncUploader");
                }
            });
            // Set only when there is a listener, because without a callback there is nothing to
            // deliver.
            request.callbackWhenSync(true);
        }
        return request;
    }

    /**
     * Always AUTO, matching the async uploader.
     */
    private static UploadPolicy defaultPolicy() {
        return UploadPolicy.AUTO;
    }
}
