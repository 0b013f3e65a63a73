/*
 * Starts a video upload and picks one of two ways of sending it. uploadFile checks the path and
 * tries to register the video in the device media store. For files over two chunks it first asks
 * the server to open a part upload and, only on success, starts a ChunkRequester with the returned
 * upload id and key, then asks the server to join the parts; smaller files go through a
 * WholeRequester in one request. Every outcome reaches the caller's IUploadCallback, each call
 * guarded against a null callback, and the requester is returned at once so it can be kept for
 * cancellation.
 */
package com.fenvolin.videolib.upload;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.fenvolin.videolib.Log;
import com.fenvolin.videolib.VHelper;
import com.fenvolin.videolib.preview.VideoUtils;
import com.fenvolin.videolib.recorder.FileUtils;
import com.fenvolin.videolib.upload.netcore.INetCallback;
import com.fenvolin.videolib.upload.netcore.VNet;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * Description:上传文件工具类
 */
public class UploadUtils {

    private static final String TAG = "V_Upload";
    /**
     * 1048576 bytes; the same value sizes each chunk read and sets the split threshold.
     */
    private static final int CHUNK_SIZE = 1024 * 1024;  //块大小为1M
    private static final float NEED_CHUNK_FACTOR = 2f;  //大于2个chunk才执行切块上传

    /**
     * 上传文件
     *
     * @param filePath 文件路径
     * @param callback 回调
     * @return 请求对象
     */
    public static IRequester uploadFile(Context context, final String filePath, final IUploadCallback callback) {
        // Both invalid path cases report code -1 and return null, so callers must be ready to get
        // no requester.
        if (filePath == null || filePath.isEmpty()) {
            if (callback != null) {
                callback.onFail(-1, new Exception("文件路径错误 path " + filePath));
            }
            return null;
        }

        final File file = new File(filePath);
        if (!file.exists()) {
            if (callback != null) {
                callback.onFail(-1, new Exception("文件路径错误 path " + filePath));
            }
            return null;
        }

        //添加到相册
        try {
            // Media store registration is best effort: any failure is printed and the upload goes
            // on.
            long duration = VideoUtils.getVideoDuration(filePath);
            insertVideoToMediaStore(context, filePath, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final AbstractRequester requester;
        // The chosen requester is returned before any network reply, so on the chunked path it
        // exists before its upload id and key are set.
        if (needChunk(file)) {
            Log.d(TAG, "文件达到分块上传阈值，执行分块上传");
            final ChunkRequester cRequester = new ChunkRequester(file, CHUNK_SIZE);
            requester = cRequester;
            // The init request runs asynchronously; if it fails, the failure goes straight to the
            // callback and the ChunkRequester is never started.
            requestPartInit(new INetCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    Log.d("请求分块上传初始化接口成功：" + result);
                    startUpload(cRequester, result, callback);
                }

                @Override
                public void onFail(int code, Exception exception) {
                    Log.d(TAG, "请求分块上传初始化接口失败：" + code + " " + exception.getMessage());
                    if (callback != null) {
                        callback.onFail(code, exception);
                    }
                }
            });

        } else {
            Log.d(TAG, "文件小于分块上传阈值，执行整个上传");
            WholeRequester wholeRequester = new WholeRequester(file);
            requester = wholeRequester;
            startUpload(wholeRequester, callback);
        }

        return requester;
    }

    /**
     * 上传整个文件
     */
    private static void startUpload(final WholeRequester requester, final IUploadCallback callback) {
        requester.startUpload(new IUploadCallback() {
            @Override
            public void onComplete(JSONObject result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onFail(int code, Exception exception) {
                if (callback != null) {
                    callback.onFail(code, exception);
                }
            }
        });
    }

    /**
     * 上传分块文件
     */
    private static void startUpload(final ChunkRequester requester, JSONObject result, final IUploadCallback callback) {
        // optString yields an empty string for a missing field, so a reply without uploadId or key
        // fails here with -1 instead of starting any part.
        final String uploadId = result.optString("uploadId");
        final String uploadKey = result.optString("key");
        if (uploadId == null || uploadId.isEmpty() || uploadKey == null || uploadKey.isEmpty()) {
            if (callback != null) {
                callback.onFail(-1, new Exception("非法上传参数"));
            }
            return;
        }

        // Set before startUpload so the parts are sent under the session the server has just
        // opened.
        requester.setUploadId(uploadId);
        requester.setUploadKey(uploadKey);

        requester.startUpload(new ChunkRequester.ChunkRequestCallback() {
            @Override
            public void onAllComplete(Set<FileChunk> fileChunks) {
                // Parts are listed by count only: three finished chunks send partList "1,2,3",
                // whatever FileChunk objects are in the set.
                requestUploadComplete(uploadKey, uploadId,
                        getChunkList(fileChunks.size()),
                        new INetCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                Log.d(TAG, "上传文件全部完成 result:\n" + result);
                                if (callback != null) {
                                    callback.onComplete(result);
                                }
                            }

                            @Override
                            public void onFail(int code, Exception exception) {
                                Log.d(TAG, "上传文件失败 exception " + exception.getMessage());
                                if (callback != null) {
                                    callback.onFail(code, exception);
                                }
                            }
                        });
            }

            @Override
            public void onProgress(int progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onFail(int code, Exception exception) {
                if (callback != null) {
                    callback.onFail(code, exception);
                }
            }
        });
    }

    /**
     * 生成块列表字符串
     *
     * @param size 块的数量
     */
    private static String getChunkList(int size) {
        // Builds 1 to size joined by commas with no trailing comma; size 1 gives "1", and zero or
        // a negative size gives an empty string.
        String chunkList = "";

        if (size <= 0) {
            return chunkList;
        }

        for (int i = 1; i <= size; i++) {
            if (i == size) {
                chunkList = chunkList + i;
            } else {
                chunkList = chunkList + i + ",";
            }
        }

        return chunkList;
    }

    /**
     * 请求块上传初始化接口
     */
    private static void requestPartInit(INetCallback callback) {
        Log.d(TAG, "上传初始化");

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", VHelper.USER_ID);
        params.put("token", VHelper.TOKEN);

        // Only user id and token are sent; the server's reply supplies the uploadId and key that
        // every later part uses.
        VNet.postAsync(VHelper.getVideoPartInitUrlV3(), params, callback);
    }

    /**
     * 请求上传完成接口
     *
     * @param uploadKey    key
     * @param uploadId     uploadId
     * @param partListJson partList
     */
    private static void requestUploadComplete(String uploadKey, String uploadId, String partListJson, INetCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", VHelper.USER_ID);
        params.put("token", VHelper.TOKEN);
        params.put("uploadId", uploadId);
        params.put("key", uploadKey);
        params.put("partList", partListJson);

        // Asks the server to join the uploaded parts; its reply is what onComplete hands to the
        // caller.
        VNet.postAsync(VHelper.getVideoPartFinishUrlV3(), params, callback);
    }

    /**
     * 判断文件是否需要采用分块上传
     *
     * @param file 文件
     * @return ture分块上传，false整体上传
     */
    private static boolean needChunk(File file) {
        long size = file.length();
        // The long is compared against the float 2097152, so a file of exactly 2 MiB uploads whole
        // and one byte more switches to chunks.
        return size > NEED_CHUNK_FACTOR * CHUNK_SIZE;
    }

    /* 添加视频到相册 */
    private static void insertVideoToMediaStore(Context context, String videoPath, long duration) {
        if (FileUtils.checkFile(videoPath)) {
            final long timestamp = System.currentTimeMillis();
            final ContentValues values = initCommonContentValues(videoPath,
                    timestamp);
            // DATE_TAKEN keeps milliseconds, while DATE_ADDED and DATE_MODIFIED get seconds
            // derived from the same timestamp.
            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, timestamp);
            if (duration > 0) {
                // The duration is scaled by 1000 into the DURATION column, which the media store
                // reads as milliseconds; a zero or negative duration leaves the column unset.
                values.put(MediaStore.Video.VideoColumns.DURATION, duration * 1000);
            }
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE,
                    getVideoMimeType(videoPath));
            // Inserts into the external video collection; the returned Uri is not kept.
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /* 通用ContentValues */
    private static ContentValues initCommonContentValues(String videoPath,
                                                         long timestamp) {
        final ContentValues values = new ContentValues();
        File file = new File(videoPath);
        // A non-positive timestamp is replaced by the current time; the only caller already passes
        // the current time.
        timestamp = getTimeWrap(timestamp);
        values.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, timestamp / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, timestamp / 1000);
        // DATA holds the absolute path, so the media store entry points at the recorded file.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return values;
    }

    /* 获取视频的MimeType */
    private static String getVideoMimeType(String path) {
        String lowPath = path.toLowerCase();
        // Matching ignores case and checks only the end of the path: ".MP4" and ".mpeg4" give
        // video/mp4, ".3gp" gives video/3gpp, and any other ending also falls back to video/mp4.
        if (lowPath.endsWith("mp4")
                || lowPath.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (lowPath.endsWith("3gp")) {
            return "video/3gpp";
        }
        return "video/mp4";
    }

    /* 时间处理 */
    private static long getTimeWrap(long timestamp) {
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }

        return timestamp;
    }
}
