/*
 * Wraps the WDUpload singleton in static helpers for single and batch image, audio and video
 * uploads. Each public helper fills in the scope (SCOPE_DEFAULT when none is given), the file
 * type, and an optional tag or compression transformer. It then goes through upload or
 * uploadBatch, or, for IM images, builds the request directly. getRequest builds the
 * WDUploadRequest with the upload policy from the config center and adapts the library callbacks
 * to this class's Callback and Progress interfaces. Every upload starts asynchronously and returns
 * a Cancelable bound to its request. cancel(String) cancels by tag instead.
 */
package com.fenvolin.qualator.buyer.upload;

import android.content.Context;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.protocol.upload.FileTransformer;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadPolicy;
import com.jalnelix.android.lib.protocol.upload.UploadProvider;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadBatchCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;
import com.qualator.configcenter.ConfigCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WDBUploadAgent {
    /**
     * Scope names passed as the request's scope; overloads without a scope parameter use
     * SCOPE_DEFAULT.
     */
    public static final String SCOPE_LOGIN = "login";
    public static final String SCOPE_IM = "wdbim";
    public static final String SCOPE_JSBRIDGE = "jsbridge";
    public static final String SCOPE_DEFAULT = "wdbuyer";
    public static final String SCOPE_GROUP = "wdbgroup";
    public static final String SCOPE_CLASSIFY = "classify";
    public static final String SCOPE_FAMILIAR = "familiar";
    public static final String SCOPE_FOLLOW = "follow";

    /**
     * 取消上传
     *
     * @param tag 上传时使用的tag
     */
    public static void cancel(String tag) {
        // Matches by tag. getRequest sets a tag only when it is non-empty, so uploads from tagless
        // overloads carry no tag to match; use their Cancelable instead.
        WDUpload.getInstance().cancel(tag);
    }

    /**
     * im发送的图片上传前压缩
     */
    public static Cancelable uploadImImageWithCompress(Context context, String scope, int quality, int maxWidth, int maxHeight, File file, Callback<String> callback, Progress progress) {
        // Passes callbackUI false, unlike upload and uploadBatch, so this request does not ask for
        // callbacks on the UI thread.
        final WDUploadRequest args = getRequest(context, null, scope, UploadFileType.IMAGE, file, null, callback, null, progress, false);
        // Sets the compressing transformer on the request directly rather than through the
        // Transformer wrapper that upload uses.
        args.transformer(new CompressingFileTransformer(maxWidth, maxHeight, quality));
        WDUpload.getInstance().uploadAsync(args);
        // Cancels by the request object itself, so it works even though no tag was set.
        return new Cancelable() {
            @Override
            public void cancel() {
                WDUpload.getInstance().cancel(args);
            }
        };
    }

    /**
     * 上传图片
     *
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadImage(Context context, File file, Callback<String> callback, Progress progress) {
        return upload(context, null, SCOPE_DEFAULT, UploadFileType.IMAGE, null, file, callback, progress);
    }


    /**
     * 上传图片
     *
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadImage(Context context, String scope, File file, Callback<String> callback, Progress progress) {
        return upload(context, null, scope, UploadFileType.IMAGE, null, file, callback, progress);
    }

    /**
     * 上传图片
     *
     * @param tag      设置本次上传的tag
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadImage(Context context, String tag, String scope, File file, Callback<String> callback, Progress progress) {
        // Only overloads with a tag parameter make the upload reachable through cancel(String) as
        // well.
        return upload(context, tag, scope, UploadFileType.IMAGE, null, file, callback, progress);
    }

    /**
     * 上传图片
     *
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadImageBatch(Context context, List<File> files, Callback<List<String>> callback, Progress progress) {
        return uploadBatch(context, null, SCOPE_DEFAULT, UploadFileType.IMAGE, null, files, callback, progress);
    }

    /**
     * 上传图片
     *
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadImageBatch(Context context, String scope, List<File> files, Callback<List<String>> callback, Progress progress) {
        return uploadBatch(context, null, scope, UploadFileType.IMAGE, null, files, callback, progress);
    }

    /**
     * 上传图片
     *
     * @param tag      设置本次上传的tag
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadImageBatch(Context context, String tag, String scope, List<File> files, Callback<List<String>> callback, Progress progress) {
        return uploadBatch(context, tag, scope, UploadFileType.IMAGE, null, files, callback, progress);
    }

    /**
     * 批量上传图片, 并压缩
     *
     * @param quality  压缩质量
     * @param maxWidth 压缩到要求尺寸的宽
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadImageBatchWithCompress(Context context, String scope, int quality, int maxWidth, int maxHeight, List<File> files, Callback<List<String>> callback) {
        // Delegates with a null tag and no progress listener.
        return uploadImageBatchWithCompress(context, null, scope, quality, maxWidth, maxHeight, files, callback, null);
    }

    /**
     * 批量上传图片, 并压缩
     *
     * @param quality  压缩质量
     * @param maxWidth 压缩到要求尺寸的宽
     * @param tag      设置本次上传的tag
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadImageBatchWithCompress(Context context, String tag, String scope, int quality, int maxWidth,
                                                          int maxHeight, List<File> files, Callback<List<String>> callback, Progress progress) {
        // Compresses each file to JPEG with the given size limits and quality before upload.
        CompressingFileTransformer.ImageSizeTransformer transFormer = new CompressingFileTransformer.ImageSizeTransformer(maxWidth, maxHeight, quality, ImageFormat.JPEG);
        return uploadBatch(context, tag, scope, UploadFileType.IMAGE, transFormer, files, callback, progress);
    }

    /**
     * 批量上传图片, 并按文件大小压缩
     *
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadImageBatchWithCompress(Context context, String scope, long fileSize, List<File> files, Callback<List<String>> callback, Progress progress) {
        // Targets a file size rather than pixel dimensions, also producing JPEG.
        CompressingFileTransformer.FileSizeTransformer transFormer = new CompressingFileTransformer.FileSizeTransformer(fileSize, ImageFormat.JPEG);
        return uploadBatch(context, null, scope, UploadFileType.IMAGE, transFormer, files, callback, progress);
    }

    /**
     * 上传音频
     *
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadAudio(Context context, String scope, File file, Callback<String> callback, Progress progress) {
        return upload(context, null, scope, UploadFileType.AUDIO, null, file, callback, progress);
    }

    /**
     * 上传音频
     *
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadAudio(Context context, File file, Callback<String> callback, Progress progress) {
        return upload(context, null, SCOPE_DEFAULT, UploadFileType.AUDIO, null, file, callback, progress);
    }

    /**
     * 上传视频
     *
     * @return 可以取消当前请求的canceler
     */
    public static Cancelable uploadVideo(Context context, String scope, File file, Callback<String> callback, Progress progress) {
        return upload(context, null, scope, UploadFileType.VIDEO, null, file, callback, progress);
    }


    /**
     * 上传视频
     */
    public static Cancelable uploadVideo(Context context, File file, Callback<String> callback, Progress progress) {
        return upload(context, null, SCOPE_DEFAULT, UploadFileType.VIDEO, null, file, callback, progress);
    }


    /**
     * A non-null Transformer is wrapped as the library's FileTransformer, forwarding both
     * transform and cleanup. With a null one, no transformer is set on the request. transformer is
     * final so the anonymous class can capture it.
     */
    private static Cancelable upload(Context context, String tag, String scope, UploadFileType type, final Transformer transformer, File file,
                                     Callback<String> callback, Progress progress) {
        // Supplies the single file and single callback, with null files and null batch callback,
        // and asks for UI-thread callbacks.
        final WDUploadRequest args = getRequest(context, tag, scope, type, file, null, callback, null, progress, true);
        if (transformer != null) {
            args.transformer(new FileTransformer() {
                @Override
                public File transform(File src) {
                    return transformer == null ? null : transformer.transform(src);
                }

                @Override
                public void cleanup(File src, File transformFile) {
                    if (transformer != null) {
                        transformer.cleanup(src, transformFile);
                    }
                }
            });
        }
        WDUpload.getInstance().uploadAsync(args);
        return new Cancelable() {
            @Override
            public void cancel() {
                WDUpload.getInstance().cancel(args);
            }
        };
    }

    private static Cancelable uploadBatch(Context context, String tag, String scope, UploadFileType type, final Transformer transformer, List<File> file,
                                          Callback<List<String>> callback, Progress progress) {
        // Mirrors upload but fills files and the batch callback and starts the request with
        // uploadBatchAsync.
        final WDUploadRequest args = getRequest(context, tag, scope, type, null, file, null, callback, progress, true);
        if (transformer != null) {
            args.transformer(new FileTransformer() {
                @Override
                public File transform(File src) {
                    return transformer == null ? null : transformer.transform(src);
                }

                @Override
                public void cleanup(File src, File transformFile) {
                    if (transformer != null) {
                        transformer.cleanup(src, transformFile);
                    }
                }
            });
        }
        WDUpload.getInstance().uploadBatchAsync(args);
        return new Cancelable() {
            @Override
            public void cancel() {
                WDUpload.getInstance().cancel(args);
            }
        };
    }

    private static WDUploadRequest getRequest(final Context context, String tag, final String scope, UploadFileType type, File file, List<File> files,
                                              final Callback<String> callback, final Callback<List<String>> batchCallback, final Progress progress,
                                              boolean callbackUI) {
        // Creates a new request per upload, and the upload policy is read from the config center
        // each time.
        WDUploadRequest args = WDUpload.getInstance().createRequest();
        args.context(context)
                .scope(scope)
                .file(file)
                .files(files)
                .fileType(type)
                .policy(getUploadPolicy(context))
                .callbackOnUI(callbackUI);

        // A null or empty tag leaves the request untagged.
        if ((tag != null) && (tag.length() > 0)) {
            args.tag(tag);
        }

        // Each library listener is registered only when the caller supplied its counterpart, so a
        // null callback leaves the event unhandled on the request.
        if (callback != null) {
            args.callback(new WDUploadCallback() {
                @Override
                public void onSuccess(File file, UploadResult result) {
                    if (callback != null) {
                        // The caller gets the uploaded URL plus the map from getExtraMap: the
                        // result fields, the uploading user id when available, and the scope.
                        Map<String, String> extra = getExtraMap(result, context, scope);
                        callback.onSuccess(result.getUrl(), extra);
                    }
                }

                @Override
                public void onError(File file, UploadException exception) {
                    if (callback != null) {
                        // Only the exception's code and message are passed on; onFinish does
                        // nothing.
                        callback.onError(exception.getCode(), exception.getMessage());
                    }
                }

                @Override
                public void onFinish(File file) {

                }
            });
        }

        if (batchCallback != null) {
            args.batchCallback(new WDUploadBatchCallback() {
                @Override
                public void onBatchSuccess(List<File> files, List<UploadResult> resultList) {
                    if (batchCallback != null) {
                        // Collects URLs in result order, and a null resultList yields an empty
                        // list.
                        List<String> list = new ArrayList<>();
                        if (resultList != null) {
                            for (UploadResult r : resultList) {
                                list.add(r.getUrl());
                            }
                        }
                        Map<String, String> extraMap = new HashMap<>();
                        // Maps each file's absolute path to the URL at the same index, so
                        // resultList must have an entry for every file. The loop runs from last to
                        // first, so for a duplicate path the earliest index wins. For example,
                        // files [a, a] with results [u1, u2] end with a mapped to u1.
                        for (int i = files.size() - 1; i >= 0; i--) {
                            extraMap.put(files.get(i).getAbsolutePath(), resultList.get(i).getUrl());
                        }
                        batchCallback.onSuccess(list, extraMap);
                    }
                }

                @Override
                public void onBatchError(List<File> files, File file, UploadException exception) {
                    if (batchCallback != null) {
                        // The caller receives only the code and message, not which file failed.
                        batchCallback.onError(exception.getCode(), exception.getMessage());
                    }
                }

                @Override
                public void onBatchFinish(List<File> files) {

                }
            });
        }

        if (progress != null) {
            args.progress(new WDUploadProgressListener() {
                @Override
                public void onProgress(long current, long total, float progressRate) {
                    // Progress values are forwarded unchanged.
                    if (progress != null) {
                        progress.onProgress(current, total, progressRate);
                    }
                }
            });
        }

        return args;
    }

    /**
     * Returned by every upload helper; calling cancel cancels exactly the request it was created
     * for.
     */
    public interface Cancelable {
        void cancel();
    }

    /**
     * Single uploads use T = String, the URL, with extra from getExtraMap. Batch uploads use
     * List<String> in result order, with extra mapping each file's absolute path to its URL.
     */
    public interface Callback<T> {
        void onSuccess(T t, Map<String, String> extra);

        void onError(int code, String msg);
    }

    public interface Progress {
        void onProgress(long current, long total, float progressRate);
    }

    /**
     * Reads the "policy" entry of the "upload_config" config as an UploadPolicy enum name. Any
     * failure falls back to AUTO: a missing config, a missing or non-string policy, or a name that
     * valueOf rejects.
     */
    public static UploadPolicy getUploadPolicy(Context context) {
        try {
            Map map = ConfigCenter.getInstance().getConfigSync(context, "upload_config", Map.class);
            String strPolicy = (String) map.get("policy");
            return UploadPolicy.valueOf(strPolicy);
        } catch (Exception e) {
            return UploadPolicy.AUTO;
        }
    }

    /**
     * Fills every key whatever the upload type, so image results still carry the video keys with
     * whatever the result returns for them. uid is added only when the library has an upload
     * provider.
     */
    private static Map<String, String> getExtraMap(UploadResult uploadResult, Context context, String scope) {
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("state", String.valueOf(uploadResult.getState()));
        extraMap.put("code", String.valueOf(uploadResult.getCode()));
        extraMap.put("key", uploadResult.getKey());
        extraMap.put("url", uploadResult.getUrl());
        extraMap.put("vid", uploadResult.getVideoId());
        extraMap.put("thumbnail", uploadResult.getVideoThumbnail());
        extraMap.put("v270p", uploadResult.getVideoUrlFor270P());
        extraMap.put("v480p", uploadResult.getVideoUrlFor480P());
        extraMap.put("v720p", uploadResult.getVideoUrlFor720P());
        extraMap.put("v1080P", uploadResult.getVideoUrlFor1080P());
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (provider != null) {
            extraMap.put("uid", provider.getUserId(context));
        }
        extraMap.put("scope", scope);
        return extraMap;
    }

    /**
     * upload and uploadBatch adapt this into the library's FileTransformer and forward transform
     * and cleanup unchanged. cleanup receives both the source file and the file that transform
     * returned.
     */
    public interface Transformer {
        File transform(File src);

        void cleanup(File src, File transformFile);
    }
}
