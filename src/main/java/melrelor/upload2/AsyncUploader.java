/*
 * Starts uploads asynchronously through the WDUpload singleton and returns a Cancelable that
 * cancels the same request object. The single-image path checks that the file exists, reads a size
 * limit from CloudConfig2, wraps it in ImageCompressTransformer and passes through uploadFile and
 * buildRequest, which adapt library callbacks to UploadCallback2. uploadCover and uploadPicture
 * build their requests inline and report to ResultListener as a fastjson JSONObject. The batch
 * builder maps library results to URL lists and a URL-to-path map. Every request starts from
 * RequestFactory.newRequest.
 */
package melrelor.upload2;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.util.MediaEventLogger;
import com.jalnelix.android.lib.protocol.upload.FileTransformer;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadPolicy;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadBatchCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AsyncUploader {
    /**
     * When the file does not exist, it calls onError(null) synchronously and returns a Cancelable
     * whose cancel does nothing, because no request was made.
     */
    public static Cancelable uploadImage(Context context, String bizScope, String imagePath, UploadCallback2 listener) {
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            if (listener != null) {
                listener.onError(null);
            }
            return new Cancelable() {
                @Override
                public void cancel() {

                }
            };
        }

        // The limit comes from the "uploadImageFileSize" setting and defaults to 5 * 1024 * 1024 =
        // 5,242,880 bytes.
        final long limit = CloudConfig2.getLong("uploadImageFileSize", 5 * 1024* 1024);
        return uploadImageLimited(context, bizScope, limit, imageFile, listener);
    }

    /**
     * The tag is null here, so buildRequest sets no tag on the request.
     */
    public static Cancelable uploadImageLimited(Context context, String bizScope, long maxSize, File imageFile, UploadCallback2 listener) {
        FileTransformer transformer = new ImageCompressTransformer(maxSize);
        return uploadFile(context, null, bizScope, UploadFileType.IMAGE, transformer, imageFile, listener);
    }

    /**
     * Builds the request with callbacks on the UI thread, then enqueues it. Cancelling later
     * passes the same request object back to WDUpload.
     */
    public static Cancelable uploadFile(Context context, String tag, String bizScope, UploadFileType fileType,
            FileTransformer transformer, File imageFile, UploadCallback2 listener) {
        final WDUploadRequest request = buildRequest(context, tag, bizScope, fileType, imageFile, listener, true);
        // Only an ImageCompressTransformer is ever attached, and any other transformer passed in
        // is ignored. It is attached only when the file is larger than its limit. With a limit of
        // 5,242,880, a 6,000,000-byte file gets compressed, while a 4,000,000-byte file or one
        // exactly at the limit uploads unchanged.
        if (transformer instanceof ImageCompressTransformer) {
            long limit = ((ImageCompressTransformer) transformer).getMaxFileSize();
            if (limit < imageFile.length()) {
                request.transformer(transformer);
            }
        }
        WDUpload.getInstance().uploadAsync(request);
        return new Cancelable() {
            @Override
            public void cancel() {
                WDUpload.getInstance().cancel(request);
            }
        };
    }

    /**
     * Unlike buildRequest, this path sets no policy, tag or callbackOnUI. Progress is passed
     * through as the raw float.
     */
    public static Cancelable uploadCover(Context context, File imgFile, final String bizScope, final ResultListener listener) {
        final WDUploadRequest request = RequestFactory.newRequest();
        request.context(context)
                .scope(bizScope)
                .file(imgFile)
                .fileType(UploadFileType.IMAGE)
                .progress(new WDUploadProgressListener() {
                    @Override
                    public void onProgress(long total, long uploaded, float percent) {
                        if (listener != null) {
                            listener.onProgress(percent);
                        }
                    }
                })
                .callback(new WDUploadCallback() {
                    @Override
                    public void onSuccess(File file, UploadResult result) {
                        if (listener != null) {
                            // A null result still sends an empty JSONObject to onSuccess, so
                            // listeners must handle missing "url" and "scope" keys.
                            JSONObject jsonObject = new JSONObject();
                            if (result != null) {
                                try {
                                    jsonObject.put("url", result.getUrl());
                                    jsonObject.put("scope", bizScope);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            listener.onSuccess(jsonObject);
                        }
                    }

                    @Override
                    public void onError(File file, UploadException e) {
                        // The error is logged even when no listener is given, and it is logged
                        // before the listener hears about it.
                        MediaEventLogger.logError(e, "PictureUploader-封面");
                        if (listener != null) {
                            listener.onError(e.getCode(), e.getMessage(), e.getTraceId());
                        }
                    }

                    @Override
                    public void onFinish(final File file) {
                    }
                });
        // onStart runs before uploadAsync, so it comes before any progress or result callback.
        if (listener != null) {
            listener.onStart();
        }
        WDUpload.getInstance().uploadAsync(request);
        return new Cancelable() {
            @Override
            public void cancel() {
                WDUpload.getInstance().cancel(request);
            }
        };
    }

    /**
     * Behaves the same as uploadCover, except that errors are not logged.
     */
    public static Cancelable uploadPicture(Context context, File imgFile, final String bizScope, final ResultListener listener) {
        final WDUploadRequest request = RequestFactory.newRequest();
        request.context(context)
                .scope(bizScope)
                .file(imgFile)
                .fileType(UploadFileType.IMAGE)
                .progress(new WDUploadProgressListener() {
                    @Override
                    public void onProgress(long total, long uploaded, float percent) {
                        if (listener != null) {
                            listener.onProgress(percent);
                        }
                    }
                })
                .callback(new WDUploadCallback() {
                    @Override
                    public void onSuccess(File file, UploadResult result) {
                        if (listener != null) {
                            JSONObject jsonObject = new JSONObject();
                            if (result != null) {
                                try {
                                    jsonObject.put("url", result.getUrl());
                                    jsonObject.put("scope", bizScope);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            listener.onSuccess(jsonObject);
                        }
                    }

                    @Override
                    public void onError(File file, UploadException e) {
                        if (listener != null) {
                            listener.onError(e.getCode(), e.getMessage(), e.getTraceId());
                        }
                    }

                    @Override
                    public void onFinish(final File file) {
                    }
                });
        if (listener != null) {
            listener.onStart();
        }
        WDUpload.getInstance().uploadAsync(request);
        return new Cancelable() {
            @Override
            public void cancel() {
                WDUpload.getInstance().cancel(request);
            }
        };
    }

    /**
     * Sets a file list instead of a single file by clearing file with null. The policy is AUTO,
     * and the tag is applied only when it is non-empty.
     */
    private static WDUploadRequest buildBatchRequest(Context context, String tag, String bizScope,
            UploadFileType fileType, List<File> imageFile,
            final BatchUploadListener listener, boolean callbackOnUI) {
        WDUploadRequest request = RequestFactory.newRequest();
        request
                .context(context)
                .progress(new WDUploadProgressListener() {
                    @Override
                    public void onProgress(long total, long uploaded, float percent) {
                        if (listener != null) {
                            // Multiplies the percent by 100 and truncates, so 0.456 becomes 45 and
                            // 0.999 becomes 99.
                            listener.onProgress((int) (percent * 100));
                        }
                    }
                })
                .scope(bizScope)
                .file(null)
                .files(imageFile)
                .fileType(fileType)
                .policy(defaultPolicy(context))
                .callbackOnUI(callbackOnUI);
        if (tag != null && tag.length() > 0) {
            request.tag(tag);
        }
        // The batch callback is attached only when there is a listener; without one, the library
        // gets no batch callback.
        if (listener != null) {
            request.batchCallback(new WDUploadBatchCallback() {
                @Override
                public void onBatchFinish(List<File> files) {

                }

                @Override
                public void onBatchSuccess(List<File> files, List<UploadResult> results) {
                    if (listener != null) {
                        // The URLs keep the order of the results.
                        List<String> list = new ArrayList<>();
                        if (results != null) {
                            for (UploadResult result : results) {
                                list.add(result.getUrl());
                            }
                        }

                        HashMap<String, String> dict = new HashMap<>();
                        // Pairs results and files by index, walking from the last file back to the
                        // first, so it needs at least as many results as files. If two files get
                        // the same URL, the entry from the lower index wins because it is written
                        // last.
                        for (int i = files.size() - 1; results != null && i >= 0; i--) {
                            dict.put(results.get(i).getUrl(), files.get(i).getAbsolutePath());
                        }
                        listener.onBatchSuccess(list, dict);
                    }
                }

                @Override
                public void onBatchError(List<File> files, File file, UploadException e) {
                    MediaEventLogger.logError(e, "PictureUploader");
                    if (listener != null) {
                        listener.onBatchError(files, file, e.getCode(), e.getMessage());
                    }
                }
            });
        }
        return request;
    }

    /**
     * The parameter named imageFile holds the UploadFileType, and file is the actual file.
     * files(null) clears any batch list so that only the single file is sent.
     */
    private static WDUploadRequest buildRequest(final Context context, final String tag, final String bizScope,
            final UploadFileType imageFile, final File file,
            final UploadCallback2 listener, boolean callbackOnUI) {
        WDUploadRequest request = RequestFactory.newRequest();
        request.context(context)
                .scope(bizScope)
                .progress(new WDUploadProgressListener() {
                    @Override
                    public void onProgress(long totalBytes, long progress, float percent) {
                        if (listener != null) {
                            listener.onProgress(percent);
                        }
                    }
                }).file(file).files(null).fileType(imageFile).policy(defaultPolicy(context)).callbackOnUI(callbackOnUI);
        if (tag != null && tag.length() > 0) {
            request.tag(tag);
        }
        // With no listener, the request has no completion callback, and only progress would be
        // delivered if a listener existed.
        if (listener != null) {
            request.callback(new WDUploadCallback() {
                @Override
                public void onFinish(File file) {
                }

                @Override
                public void onSuccess(File file, UploadResult result) {
                    // Sends the remote URL together with the local absolute path of the file that
                    // was uploaded.
                    listener.onSuccess(result.getUrl(), file.getAbsolutePath());
                }

                @Override
                public void onError(File file, UploadException e) {
                    listener.onError(e);
                }
            });
        }
        return request;
    }

    /**
     * Always returns AUTO; the context argument is not used.
     */
    private static UploadPolicy defaultPolicy(Context context) {
        return UploadPolicy.AUTO;
    }
}
