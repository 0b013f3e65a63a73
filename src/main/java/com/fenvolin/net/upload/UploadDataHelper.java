/*
 * Static entry points for uploading image or audio files. Each picks an IMediaType, either a
 * shared default or a new instance when a custom URL is given, then uploadData checks that the
 * file exists and runs an UploadDataTask on NetAppUtil's normal executor. An IUploadDataListener
 * wrapper turns generic results into image callbacks (full-size and small URL) or audio callbacks
 * (one URL) and drops calls when the caller passed no listener. upload picks the media type from
 * the file extension.
 */
package com.fenvolin.net.upload;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.net.NetAppUtil;

import java.io.File;
import java.util.Map;

public class UploadDataHelper {

    /**
     * Caller-supplied hook, handed on to UploadDataTask, that turns a file into the bytes to
     * upload.
     */
    public interface IFileDataConversion {
        byte[] convertFileData(File file);
    }

    /**
     * Turns a file into the bytes that are uploaded, like IFileDataConversion.
     */
    public interface FileDataConverter extends IFileDataConversion {
    }

    /**
     * Passed unchanged to UploadDataTask.
     */
    public static enum UploadPolicy {
        WHOLE, BLOCK
    }

    /**
     * Only static methods; no instances.
     */
    private UploadDataHelper() {
    }

    /**
     * 上传图片
     * @param context
     * @param filePath     图片文件地址
     * @param query        <string, string> 需要传递的request参数
     * @param convertion    提供给上传过程压缩图片的转换方法
     * @param listener     上传结果监听
     * @param uploadPolicy 上传策略
     */
    public static void uploadImage(Context context, String filePath, final Map<String, String> query,
            IFileDataConversion convertion, final IUploadImageListener listener, UploadPolicy uploadPolicy) {
        // Uses the JPG type and, by passing no URL on, the shared default media type.
        uploadImage(context, filePath, UploadImageType.JPG, query, convertion, listener, uploadPolicy);
    }

    /**
     * 上传图片
     * @param context
     * @param filePath     图片文件地址
     * @param uploadUrl    可自行配置的上传url地址
     * @param query        <string, string> 需要传递的request参数
     * @param convertion    提供给上传过程压缩图片的转换方法
     * @param listener     上传结果监听
     * @param uploadPolicy 上传策略
     */
    public static void uploadImage(Context context, String filePath, String uploadUrl, final Map<String, String> query,
            IFileDataConversion convertion, final IUploadImageListener listener, UploadPolicy uploadPolicy) {
        uploadImage(context, filePath, uploadUrl, UploadImageType.JPG, query, convertion, listener, uploadPolicy);
    }

    public static void uploadImage(Context context, String filePath, UploadImageType imgType,
            final Map<String, String> query, IFileDataConversion convertion, final IUploadImageListener listener,
            UploadPolicy uploadPolicy) {
        // A null uploadUrl keeps the shared default media type for imgType.
        uploadImage(context, filePath, null, imgType, query, convertion, listener, uploadPolicy);
    }

    public static void uploadImage(Context context, String filePath, String uploadUrl, UploadImageType imgType,
            final Map<String, String> query, IFileDataConversion convertion, final IUploadImageListener uploadImageListener,
            UploadPolicy uploadPolicy) {
        ImageMediaType defaltImageMediaType;
        // imgType must be non-null: switching on a null enum throws NullPointerException.
        switch (imgType) {
            case WEBP:
                defaltImageMediaType = IMediaType.IMAGE_MEDIA_TYPE_WEBP;
                break;
            case GIF:
                defaltImageMediaType = IMediaType.IMAGE_MEDIA_TYPE_GIF;
                break;
            case JPG:
            default:
                defaltImageMediaType = IMediaType.IMAGE_MEDIA_TYPE;
                break;
        }
        IMediaType mediaType = defaltImageMediaType;
        if (!TextUtils.isEmpty(uploadUrl)) {
            ImageMediaType imageMediaType;
            switch (imgType) {
                case WEBP:
                    imageMediaType = new WebpImgMediaType();
                    break;
                case GIF:
                    imageMediaType = new GifImgMediaType();
                    break;
                case JPG:
                default:
                    imageMediaType = new ImageMediaType();
                    break;
            }
            imageMediaType.setUploadUrl(uploadUrl);
            mediaType = imageMediaType;
        }
        uploadData(context, mediaType, filePath, query, convertion, new IUploadDataListener() {
            @Override
            public void onUploadSuccess(String filePath, IMediaType.IMediaResult result) {
                if (null != uploadImageListener) {
                    // The result is cast to ImageMediaResult, which the image media types produce;
                    // the full-size URL goes first, then the small one.
                    uploadImageListener.onUploadSuccess(filePath, ((ImageMediaType.ImageMediaResult)result).bigUrl, ((ImageMediaType.ImageMediaResult)result).smallUrl);
                }
            }

            @Override
            public void onUploadFail(String filePath, Throwable e) {
                if (null != uploadImageListener) {
                    uploadImageListener.onUploadFail(filePath, e);
                }
            }

            @Override
            public void onUploadProgress(long current, long total) {
                if (null != uploadImageListener) {
                    uploadImageListener.onUploadProgress(current, total);
                }
            }
        }, uploadPolicy);
    }

    /**
     * 上传音频
     * @param context
     * @param filePath     音频文件地址
     * @param query        <string, string> 需要传递的request参数
     * @param convertion    提供给上传过程的转换方法
     * @param listener     上传结果监听
     * @param policy       上传策略
     */
    public static void uploadAudio(Context context, String filePath, final Map<String, String> query,
            IFileDataConversion convertion, final IUploadAudioListener listener, UploadPolicy policy) {
        // Null URL, so the shared AUDIO_MEDIA_TYPE is used.
        uploadAudio(context, filePath, null, query, convertion, listener, policy);
    }

    /**
     * 上传音频
     * @param context
     * @param filePath         音频文件地址
     * @param uploadUrl        可自行配置的上传url地址
     * @param query            <string, string> 需要传递的request参数
     * @param convertion       提供给上传过程的转换方法
     * @param uploadAudioListener         上传结果监听
     * @param uploadPolicy     上传策略
     */
    public static void uploadAudio(Context context, String filePath, String uploadUrl, final Map<String, String> query,
            IFileDataConversion convertion, final IUploadAudioListener uploadAudioListener, UploadPolicy uploadPolicy) {
        IMediaType defaultMediaType = IMediaType.AUDIO_MEDIA_TYPE;
        // Same rule as for images: a non-empty URL gets its own AudioMediaType so the shared one
        // is untouched.
        if (!TextUtils.isEmpty(uploadUrl)) {
            AudioMediaType audioMediaType = new AudioMediaType();
            audioMediaType.setUploadUrl(uploadUrl);
            defaultMediaType = audioMediaType;
        }
        uploadData(context, defaultMediaType, filePath, query, convertion, new IUploadDataListener() {
            @Override
            public void onUploadSuccess(String filePath, IMediaType.IMediaResult result) {
                if (null != uploadAudioListener) {
                    // Audio results carry one URL.
                    uploadAudioListener.onUploadSuccess(filePath, ((AudioMediaType.AudioMediaResult)result).audioUrl);
                }
            }

            @Override
            public void onUploadFail(String filePath, Throwable e) {
                if (null != uploadAudioListener) {
                    uploadAudioListener.onUploadFail(filePath, e);
                }
            }

            @Override
            public void onUploadProgress(long current, long total) {
                if (null != uploadAudioListener) {
                    uploadAudioListener.onUploadProgress(current, total);
                }
            }
        }, uploadPolicy);
    }

    static void uploadData(Context context, IMediaType mediaType, String filePath, final Map<String, String> query,
            IFileDataConversion convertion, IUploadDataListener listener, UploadPolicy uploadPolicy) {
        // filePath must be non-null. A missing file is reported at once on the caller's thread
        // with UploadRequestError, and no task is queued.
        File file = new File(filePath);
        if (null == file || !file.exists()) {
            if (null != listener) {
                listener.onUploadFail(filePath, new UploadRequestError("file not found"));
            }
            return;
        }
        UploadDataTask uploadDataTask = new UploadDataTask(context, mediaType, filePath, query, convertion, listener,
                uploadPolicy);
        // Runs asynchronously; this returns before the upload starts.
        NetAppUtil.getNormalExecutors().execute(uploadDataTask);
    }

    /**
     * Uploads a file as what its extension says: an audio file to the audio url, a gif or webp
     * image as such, any other file as a JPEG image. The listener gets the image's full size and
     * thumbnail addresses, or the audio's address twice.
     */
    public static void upload(Context context, String filePath, FileDataConverter converter, final UploadListener listener,
            UploadPolicy uploadPolicy) {
        // filePath must be non-null; lowercasing makes "/sd/V.M4A" match ".m4a" and so count as
        // audio.
        String name = filePath.toLowerCase();
        final boolean audio = name.endsWith(".amr") || name.endsWith(".aac") || name.endsWith(".mp3")
                || name.endsWith(".m4a") || name.endsWith(".wav");
        IMediaType mediaType;
        if (audio) {
            mediaType = IMediaType.AUDIO_MEDIA_TYPE;
        } else if (name.endsWith(".gif")) {
            mediaType = IMediaType.IMAGE_MEDIA_TYPE_GIF;
        } else if (name.endsWith(".webp")) {
            mediaType = IMediaType.IMAGE_MEDIA_TYPE_WEBP;
        } else {
            // Any other extension, or none, is uploaded as a JPEG image.
            mediaType = IMediaType.IMAGE_MEDIA_TYPE;
        }
        // No query map, so no extra request parameters are sent.
        uploadData(context, mediaType, filePath, null, converter, new IUploadDataListener() {
            @Override
            public void onUploadSuccess(String path, IMediaType.IMediaResult result) {
                // Without a listener the result is dropped.
                if (listener == null) {
                    return;
                }
                // Dispatches on the result class: audio gives its URL twice, an image gives
                // full-size then small URL, and anything else, null included, is reported as a
                // failure.
                if (result instanceof AudioMediaType.AudioMediaResult) {
                    String url = ((AudioMediaType.AudioMediaResult) result).audioUrl;
                    listener.onUploadSuccess(path, url, url);
                } else if (result instanceof ImageMediaType.ImageMediaResult) {
                    ImageMediaType.ImageMediaResult image = (ImageMediaType.ImageMediaResult) result;
                    listener.onUploadSuccess(path, image.bigUrl, image.smallUrl);
                } else {
                    listener.onUploadFail(path, new UploadResponseError("the upload gave no address"));
                }
            }

            @Override
            public void onUploadFail(String path, Throwable e) {
                if (listener != null) {
                    listener.onUploadFail(path, e);
                }
            }

            @Override
            public void onUploadProgress(long current, long total) {
                if (listener != null) {
                    listener.onUploadProgress(current, total);
                }
            }
        }, uploadPolicy);
    }
}
