/*
 * Sends a whole file in a single multipart POST along with its md5 and reports the server's reply
 * to an IUploadCallback. run builds the request in prepare, executes it synchronously and lets
 * parseResponse choose between onComplete and onFail. If the file is null or missing, prepare
 * returns false and run ends without making a request. Exceptions thrown during the call are
 * posted to the UI thread as failures, and cancel always returns false and leaves any call
 * running.
 */
package com.fenvolin.videolib.upload;

import com.fenvolin.videolib.FileUtils;
import com.fenvolin.videolib.Log;
import com.fenvolin.videolib.VHelper;
import com.fenvolin.videolib.upload.netcore.INetCallback;
import com.fenvolin.videolib.upload.netcore.NetManager;
import com.fenvolin.videolib.upload.netcore.NetUtil;
import com.fenvolin.videolib.upload.netcore.VNet;

import java.io.File;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Description: 整体上传文件任务
 */
public class WholeUploadTask implements IUploadTask {

    private static final String TAG = "V_Upload";
    private static final MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/mpeg4");

    private File file;
    private IUploadCallback callback;
    private Request request;
    private Call call;

    public WholeUploadTask(File file, IUploadCallback callback) {
        this.file = file;
        this.callback = callback;
    }

    @Override
    public boolean cancel() {
        return false;
    }

    @Override
    public void run() {
        if (prepare()) {
            try {
                call = NetManager.getOkHttpClient().newCall(request);
                // execute blocks the current thread until the server answers.
                VNet.parseResponse(call.execute(), new INetCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (callback != null) {
                            callback.onComplete(result);
                        }

                        Log.d(TAG, "上传完成返回数据 " + result);
                    }

                    @Override
                    public void onFail(int code, Exception exception) {
                        if (callback != null) {
                            callback.onFail(code, exception);
                        }

                        Log.d(TAG, "上传返回错误 " + exception.getMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // The caught exception is handed to onFail on the UI thread with code -1.
                NetUtil.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(-1, e);
                        }
                    }
                });
            }
        }
    }

    /**
     * 准本请求request
     */
    private boolean prepare() {
        if (file == null || !file.exists()) {
            return false;
        }

        // Hashes the full file before sending, so the file is read once for the md5 and again for
        // the body.
        String md5 = FileUtils.md5(file);

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", VHelper.USER_ID)
                .addFormDataPart("token", VHelper.TOKEN)
                .addFormDataPart("md5", md5)
                .addFormDataPart("file", file.getName(), RequestBody.create(MEDIA_TYPE_VIDEO, file))
                .build();

        Log.d(TAG, "上传准备中 " +
                "\nmd5 " + md5 +
                "\nuserId " + VHelper.USER_ID
        );

        request = new Request.Builder()
                .url(VHelper.getVideoUrlV3(false))
                .post(body)
                .build();

        Log.d(TAG, "\n上传准备中 生成请求 " + request.toString() + "\n");
        return true;
    }
}
