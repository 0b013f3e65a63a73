/*
 * Wraps the WDUpload singleton to upload images, audio and video, either as one file or as a
 * batch. The public methods fill in defaults such as scope, file type, privacy flag and
 * transformer, then hand off to upload, uploadBatch, or directly to getRequest in
 * uploadImImageWithCompress. getRequest builds the WDUploadRequest and adapts this class's
 * Callback and Progress interfaces to the library's listeners. Each request is submitted
 * asynchronously, and the method returns a Cancelable bound to that request object. The static
 * cancel method works by tag instead, and getRequest attaches a tag only when a non-empty one is
 * given.
 */
package com.qualator.lib.face;

import android.content.Context;

import com.jalnelix.android.lib.protocol.upload.FileTransformer;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadProvider;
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
import java.util.Map;

public class UploadAgent {
    /**
     * Scope used by every overload that takes no scope argument.
     */
    public final static String SCOPE_DEFAULT                            = "qualator";

    /**
     * Returned by each upload call. Its cancel() passes the captured request object to
     * WDUpload.cancel.
     */
    public static interface Cancelable {
        void cancel();
    }

    /**
     * Receives bytesWritten, totalSize and percent exactly as the library reports them; nothing is
     * rescaled here.
     */
    public static interface Progress {
        void onProgress(long loaded, long total, float progress);
    }

    /**
     * Optional pre-upload step: transform yields the file that is actually sent, and cleanup is
     * forwarded both the source and the transformed file whenever the library calls it.
     */
    public static interface Transformer {
        File transform(File source);
        void cleanup(File source, File transformed);
    }

    /**
     * For single uploads T is the URL string and extraMap comes from getExtraMap. For batches T is
     * the list of URLs in result order and extraMap is always null. onError carries the
     * UploadException's code and message.
     */
    public static interface Callback<T> {
        void onSuccess(T url, Map<String, String> extraMap);
        void onError(int code, String message);
    }

    /**
     * Cancels by tag. Only requests made through the tag overloads of uploadImage and
     * uploadImageBatch, with a non-empty tag, have one set.
     */
    public static void cancel(final String requestTag) {

        WDUpload.getInstance().cancel(requestTag);
    }

    public static Cancelable uploadImImageWithCompress(final Context context, final String scope, final int quality, final int maxWidth, final int maxHeight, final File file, final Callback<String> callback, final Progress progress) {
        // Builds the request directly rather than through upload so the compress transformer can
        // be set. No tag or extra params are attached.
        final WDUploadRequest request = getRequest(context, null, scope, UploadFileType.IMAGE, false, file, null, callback, null, progress);
        // Must come after getRequest, which sets callbackOnUI(true); this call overrides that for
        // this path only.
        request.callbackOnUI(false);
        // Arguments are passed in the order maxWidth, maxHeight, quality; the final true is passed
        // through unchanged.
        request.transformer(new FileTransformer.CompressImageFileTransformer(maxWidth, maxHeight, quality, true));
        WDUpload.getInstance().uploadAsync(request);
        return new Cancelable() {
            @Override
            public void cancel() {
                WDUpload.getInstance().cancel(request);
            }
        };
    }

    public static Cancelable uploadImageBatchWithCompress(final Context context, final List<File> files, final Callback<List<String>> callback, final Progress progress) {
        // Adapts the library's CompressImageFileTransformer to this class's Transformer, so
        // uploadBatch can wrap it back into a FileTransformer. One transformer instance serves
        // every file in the batch.
        Transformer t = new Transformer() {
            // Limits are fixed at 1080 by 1080 with quality 75, and the scope is always
            // SCOPE_DEFAULT.
            FileTransformer transformer = new FileTransformer.CompressImageFileTransformer(1080, 1080, 75, true);
            @Override
            public File transform(File source) {
                return transformer.transform(source);
            }

            @Override
            public void cleanup(File source, File transformed) {
                transformer.cleanup(source, transformed);
            }
        };
        return uploadBatch(context, null, SCOPE_DEFAULT, UploadFileType.IMAGE, false, t, files, callback, progress);
    }

    public static Cancelable uploadImage(final Context context, final File file, final Callback<String> callback, final Progress progress) {
        // These overloads differ only in which of tag, scope and privacy the caller supplies.
        // Missing values default to a null tag, SCOPE_DEFAULT and forcePrivate false.
        return upload(context, null, SCOPE_DEFAULT, UploadFileType.IMAGE, false, null, file, null, callback, progress);
    }
    public static Cancelable uploadImage(final Context context, final String scope, final File file, final Callback<String> callback, final Progress progress) {
        return upload(context, null, scope, UploadFileType.IMAGE, false, null, file, null, callback, progress);
    }
    public static Cancelable uploadImage(final Context context, final String tag, final String scope, final File file, final Callback<String> callback, final Progress progress) {
        return upload(context, tag, scope, UploadFileType.IMAGE, false, null, file, null, callback, progress);
    }
    public static Cancelable uploadImagePrivately(final Context context, final String scope, final File file, final Callback<String> callback, final Progress progress) {
        // Same as uploadImage with a scope, except it sets forcePrivate(true) on the request.
        return upload(context, null, scope, UploadFileType.IMAGE, true, null, file, null, callback, progress);
    }

    public static Cancelable uploadImageBatch(final Context context, final List<File> files, final Callback<List<String>> callback, final Progress progress) {
        return uploadBatch(context, null, SCOPE_DEFAULT, UploadFileType.IMAGE, false, null, files, callback, progress);
    }
    public static Cancelable uploadImageBatch(final Context context, final String scope, final List<File> files, final Callback<List<String>> callback, final Progress progress) {
        return uploadBatch(context, null, scope, UploadFileType.IMAGE, false, null, files, callback, progress);
    }
    public static Cancelable uploadImageBatch(final Context context, final String tag, final String scope, final List<File> files, final Callback<List<String>> callback, final Progress progress) {
        return uploadBatch(context, tag, scope, UploadFileType.IMAGE, false, null, files, callback, progress);
    }

    public static Cancelable uploadAudio(final Context context, final String scope, final File file, final Callback<String> callback, final Progress progress) {
        return upload(context, null, scope, UploadFileType.AUDIO, false, null, file, null, callback, progress);
    }
    public static Cancelable uploadAudio(final Context context, final File file, final Callback<String> callback, final Progress progress) {
        return upload(context, null, SCOPE_DEFAULT, UploadFileType.AUDIO, false, null, file, null, callback, progress);
    }
    public static Cancelable uploadVideo(final Context context, final String scope, final File file, final Callback<String> callback, final Progress progress) {
        return upload(context, null, scope, UploadFileType.VIDEO, false, null, file, null, callback, progress);
    }
    public static Cancelable uploadVideo(final Context context, final File file, final Callback<String> callback, final Progress progress) {
        return upload(context, null, SCOPE_DEFAULT, UploadFileType.VIDEO, false, null, file, null, callback, progress);
    }

    public static Cancelable uploadVideo(final Context context, final String scope, final File file, Map<String, String> extraParams, final Callback<String> callback, final Progress progress) {
        // The only public path that forwards caller-supplied extraParams to the request.
        return upload(context, null, scope, UploadFileType.VIDEO, false, null, file, extraParams, callback, progress);
    }

    /**
     * Passes null for files and batchCallback, so getRequest registers only the single-file
     * callback.
     */
    private static Cancelable upload(final Context context, final String tag, final String scope, final UploadFileType type, final boolean isPrivate, final Transformer transformer, final File file, Map<String, String> extraParams, final Callback<String> callback, final Progress progress) {
        final WDUploadRequest request = getRequest(context, tag, scope, type, isPrivate, file, null, callback, null, progress);
        if (extraParams != null) {
            request.extraParams(extraParams);
        }
        if (transformer != null) {
            // Wraps the caller's Transformer in a FileTransformer; a null result from transform is
            // handed to the library as is.
            request.transformer(new FileTransformer() {
                @Override
                public File transform(File file) {
                    if (transformer != null) {
                        return transformer.transform(file);
                    }
                    return null;
                }

                @Override
                public void cleanup(File source, File transformed) {
                    if (transformer != null) {
                        transformer.cleanup(source, transformed);
                    }
                }
            });
        }
        // The upload starts before this method returns; the Cancelable only keeps the request
        // reference.
        WDUpload.getInstance().uploadAsync(request);
        return new Cancelable() {
            @Override
            public void cancel() {
                WDUpload.getInstance().cancel(request);
            }
        };
    }

    private static Cancelable uploadBatch(final Context context, final String tag, final String scope, UploadFileType fileType, boolean isPrivate, final Transformer transformer, final List<File> files, final Callback<List<String>> callback, final Progress progress) {
        // Mirrors upload: the single file and single callback are null, while files and
        // batchCallback are set. Batches have no extraParams path.
        final WDUploadRequest request = getRequest(context, tag, scope, fileType, isPrivate, null, files, null, callback, progress);
        if (transformer != null) {
            request.transformer(new FileTransformer() {
                @Override
                public File transform(File file) {
                    if (transformer != null) {
                        return transformer.transform(file);
                    }
                    return null;
                }

                @Override
                public void cleanup(File source, File transformed) {
                    if (transformer != null) {
                        transformer.cleanup(source, transformed);
                    }
                }
            });
        }
        // Batch requests go through uploadBatchAsync, and their outcome arrives through the
        // batchCallback set in getRequest.
        WDUpload.getInstance().uploadBatchAsync(request);
        return new Cancelable() {
            @Override
            public void cancel() {
                WDUpload.getInstance().cancel(request);
            }
        };
    }

    /**
     * Each caller passes exactly one of file or files and exactly one of callback or
     * batchCallback; the other goes to the builder as null.
     */
    private static WDUploadRequest getRequest(final Context context, final String tag, final String scope, final UploadFileType fileType, final boolean isPrivate, final File file, final List<File> files, final Callback<String> callback, final Callback<List<String>> batchCallback, final Progress progress) {
        final WDUploadRequest request = WDUpload.getInstance().createRequest();
                           request.context(context)
                                  .scope(scope)
                                  .file(file)
                                  .files(files)
                                  .fileType(fileType)
                                  .forcePrivate(isPrivate);
                           // Default for every request; uploadImImageWithCompress switches it off
                           // after this returns.
                           request.callbackOnUI(true);
        // Null and empty tags are both left unset, so such requests carry no tag for
        // cancel(String).
        if (tag != null && tag.length() > 0) {
            request.tag(tag);
        }
        if (callback != null) {
                request.callback(new WDUploadCallback() {
                @Override
                public void onSuccess(File srcFile, UploadResult result) {
                        if (callback != null) {
                            // Builds a fresh extra map on each success from the result, the
                            // captured context and the captured scope.
                            Map<String, String> extraMap = getExtraMap(result, context, scope);
                            callback.onSuccess(result.getUrl(), extraMap);
                        }
                    }

                @Override
                public void onFinish(File file) {

                }

                @Override
                public void onError(File srcFile, UploadException e) {
                        if (callback != null) {
                            // Only the code and message reach the caller; the source file and the
                            // exception object are dropped.
                            callback.onError(e.getCode(), e.getMessage());
                        }
                    }
            });
        }

        if (batchCallback != null) {
            request.batchCallback(new WDUploadBatchCallback() {
                @Override
                public void onBatchFinish(List<File> files) {

                }

                @Override
                public void onBatchSuccess(List<File> files, List<UploadResult> results) {
                    if (batchCallback != null) {
                        // URLs follow the order of the results list. A null results list yields an
                        // empty list, not null.
                        List<String> urls = new ArrayList<String>();
                        if(results != null) {
                            for(UploadResult ret : results) {
                                urls.add(ret.getUrl());
                            }
                        }
                        // A batch success carries no extra map.
                        batchCallback.onSuccess(urls, null);
                    }
                }

                @Override
                public void onBatchError(List<File> files, File srcFile, UploadException e) {
                    if (batchCallback != null) {
                        // The failing srcFile is not reported, only the exception's code and
                        // message.
                        batchCallback.onError(e.getCode(), e.getMessage());
                    }
                }
            });
        }

        if (progress != null) {
                // Registered only when a Progress is given; the values pass straight through.
                request.progress(new WDUploadProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long totalSize, float percent) {
                        if (progress != null) {
                            progress.onProgress(bytesWritten, totalSize, percent);
                        }
                    }
            });
        }
        return request;
    }
    private static Map<String, String> getExtraMap(UploadResult result, Context context, String scope) {
        // Values are copied from the UploadResult getters without null checks. HashMap accepts
        // null values, so any getter that returns null leaves a null entry.
        Map<String, String> extraMap = new HashMap<String, String>();
        // state and code go through String.valueOf, so these two entries are never null.
        extraMap.put("state", String.valueOf(result.getState()));
        extraMap.put("code", String.valueOf(result.getCode()));
        extraMap.put("key", result.getKey());
        extraMap.put("url", result.getUrl());
        extraMap.put("vid", result.getVideoId());
        extraMap.put("thumbnail", result.getVideoThumbnail());
        extraMap.put("gifUrl", result.getVideoGifUrl());
        extraMap.put("v270p", result.getVideoUrlFor270P());
        extraMap.put("v480p", result.getVideoUrlFor480P());
        extraMap.put("v720p", result.getVideoUrlFor720P());
        // The key is spelled v1080P with a capital P, unlike v270p through v720p.
        extraMap.put("v1080P", result.getVideoUrlFor1080P());
        UploadProvider uploadProvider = WDUpload.getInstance().getUploadProvider();
        // uid is added only when an upload provider is configured; otherwise the key is absent.
        if (uploadProvider != null) {
            extraMap.put("uid", uploadProvider.getUserId(context));
        }
        // scope is the value captured in getRequest, not one read back from the result.
        extraMap.put("scope", scope);
        return extraMap;
    }
}
