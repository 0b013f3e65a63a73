package com.fenvolin.videolib.upload;

import com.fenvolin.videolib.FileUtils;
import com.fenvolin.videolib.Log;
import com.fenvolin.videolib.VHelper;
import com.fenvolin.videolib.upload.netcore.INetCallback;
import com.fenvolin.videolib.upload.netcore.NetManager;
import com.fenvolin.videolib.upload.netcore.NetUtil;
import com.fenvolin.videolib.upload.netcore.VNet;

import java.io.File;

import okhttp3.e;
import okhttp3.u;
import okhttp3.v;
import okhttp3.y;
import okhttp3.z;

import org.json.JSONObject;

/**
 * Description: 整体上传文件任务
 */
public class WholeUploadTask implements IUploadTask {

    private static final String TAG = "V_Upload";
    private static final u MEDIA_TYPE_VIDEO = u.a("video/mpeg4");

    private File file;
    private IUploadCallback callback;
    private y request;
    private e call;

    /**
     * Sends the entire file and its md5 in one multipart request. The callback receives the server
     * JSON on success.
     */
    public WholeUploadTask(File file, IUploadCallback callback) {
        this.file = file;
        this.callback = callback;
    }

    @Override
    public boolean cancel() {
        // This task cannot be cancelled. It always returns false and never touches the call.
        return false;
    }

    @Override
    public void run() {
        // A null or missing file makes prepare return false, and then the callback is never
        // called.
        if (prepare()) {
            try {
                call = NetManager.getOkHttpClient().a(request);
                VNet.parseResponse(call.b(), new INetCallback() {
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
                // Send errors reach the callback with code -1, posted to the UI thread.
                NetUtil.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(-1, e);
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

        // The md5 covers the whole file and is computed before the request body is built.
        String md5 = FileUtils.md5(file);

        v body = new v.a()
                .a(v.e)
                .a("userId", VHelper.USER_ID)
                .a("token", VHelper.TOKEN)
                .a("md5", md5)
                .a("file", file.getName(), z.create(MEDIA_TYPE_VIDEO, file))
                .a();

        Log.d(TAG, "上传准备中 " +
                "\nmd5 " + md5 +
                "\nuserId " + VHelper.USER_ID
        );

        request = new y.a()
                .a(VHelper.getVideoUrlV3(false))
                .a(body)
                .b();

        Log.d(TAG, "\n上传准备中 生成请求 " + request.toString() + "\n");
        return true;
    }
}
