/*
 * Uploads one slice of a file as a single part of a multipart upload session. run reads up to
 * chunkSize bytes at fileChunk.offset, hashes them, writes the hash back into the shared
 * FileChunk, then sends a multipart POST carrying the session key, upload id and part index and
 * tells the listener the outcome, passing this task. The request is blocking, so run holds its
 * thread until the server answers. cancel only has an effect after run has created the call.
 */
package com.fenvolin.videolib.upload;

import com.fenvolin.videolib.FileUtils;
import com.fenvolin.videolib.Log;
import com.fenvolin.videolib.VHelper;
import com.fenvolin.videolib.upload.netcore.INetCallback;
import com.fenvolin.videolib.upload.netcore.NetManager;
import com.fenvolin.videolib.upload.netcore.VNet;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ChunkUploadTask implements IUploadTask {

    private static final String TAG = "V_Upload";
    private static final MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/mpeg4");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private File file;    //用来计算md5和获取chunk
    private FileChunk fileChunk;
    /**
     * Upper bound on the bytes read; the last slice of a file may be shorter.
     */
    private int chunkSize;
    private IUploadChunkListener listener;
    private Request request;
    /**
     * Set by run and null until then, which is the case cancel checks for.
     */
    private Call call;

    public ChunkUploadTask(File file, FileChunk fileChunk, int chunkSize, IUploadChunkListener listener) {
        this.file = file;
        this.fileChunk = fileChunk;
        this.chunkSize = chunkSize;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (prepare()) {
            try {
                // execute blocks until the response arrives, and parseResponse then picks which
                // listener method runs.
                call = NetManager.getOkHttpClient().newCall(request);
                VNet.parseResponse(call.execute(), new INetCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (listener != null) {
                            listener.onSuccess(ChunkUploadTask.this);
                        }

                        Log.d(TAG, "上传块返回数据 " + result);
                    }

                    @Override
                    public void onFail(int code, Exception exception) {
                        if (listener != null) {
                            listener.onFail(ChunkUploadTask.this);
                        }

                        Log.e(TAG, "上传块返回错误 " + exception.getMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFail(ChunkUploadTask.this);
                }
            }
        }
    }

    /**
     * 1、生成chunk
     * 2、计算md5
     * 3、生成请求
     */
    private boolean prepare() {
        byte[] chunk = getChunk(file, fileChunk.offset, chunkSize);
        if (chunk == null) {
            return false;
        }
        String md5 = FileUtils.md5(chunk);
        // Stored on the shared FileChunk so whoever holds it can read the hash of the bytes that
        // were sent.
        fileChunk.md5 = md5;

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", VHelper.USER_ID)
                .addFormDataPart("token", VHelper.TOKEN)
                .addFormDataPart("key", fileChunk.uploadKey)
                .addFormDataPart("uploadId", fileChunk.uploadId)
                .addFormDataPart("partId", String.valueOf(fileChunk.index))
                .addFormDataPart("md5", md5)
                .addFormDataPart("part", file.getName(), RequestBody.create(MEDIA_TYPE_STREAM, chunk))
                .build();

        Log.d(TAG, "上传准备中 " +
                "\nmd5 " + md5 +
                "\nuserId " + VHelper.USER_ID +
                "\nuploadKey " + fileChunk.uploadKey +
                "\nuploadId " + fileChunk.uploadId +
                "\npartId " + fileChunk.index
        );

        request = new Request.Builder()
                .url(VHelper.getVideoUrlV3(true))
                .post(body)
                .build();

        Log.d(TAG, "\n上传准备中 生成请求 " + request.toString() + "\n");
        return true;
    }

    /**
     * 获取分块，从offset位置开始，获取chunkSize大小的数据
     */
    private synchronized byte[] getChunk(File file, long offset, int chunkSize) {
        //创建byte数组确定大小
        byte[] buffer = new byte[chunkSize];
        byte[] result = null;

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            //设置读取的位置
            raf.seek(offset);

            //读取buffer数组的大小的文件内容
            int size = raf.read(buffer);

            //未读到文件内容,返回null
            if (size == -1) {
                // Offset at or past the end of the file, so prepare sees null and sends nothing.
                result = null;
            } else if (size != chunkSize) {  //读到内容未到chunksize
                // read may return fewer bytes than asked near the end of the file. Example with
                // chunkSize 1048576 and a 2.5 MiB file: offset 2097152 reads 524288 bytes, which
                // are copied into an array of exactly that size so the md5 and the body hold no
                // trailing zeros.
                result = new byte[size];
                System.arraycopy(buffer, 0, result, 0, size);
            } else {  //读到内容正好，一个chunk数据
                result = buffer;
            }
        } catch (IOException e) {
            // An IO failure leaves result null, so prepare gives up the same way as at end of
            // file.
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }


    @Override
    public boolean cancel() {
        // Returns true whenever a call exists, even if it has already finished or was canceled
        // before.
        if (call == null) {
            return false;
        }

        if (!call.isCanceled()) {
            call.cancel();
        }

        return true;
    }
}
