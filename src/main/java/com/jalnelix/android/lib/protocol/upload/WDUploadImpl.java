/*
 * Uploads local files to an upload service over multipart HTTP, either as one direct request or as
 * a chunked flow (init, parallel part uploads, finish), and also queries an already uploaded
 * video. Each entry point casts the WDUploadRequest to UploadRequestBuilder, validates it once,
 * picks a policy and sends every HTTP call through executeUpload. That method records tracking
 * parameters, can fall back to other HTTP client factories on IO failure, parses the JSON reply
 * and turns server error codes into UploadException. BodyProvider classes build each multipart
 * form, and the async variants run the same synchronous code inside Runnable tasks.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.net.Uri;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.client.core.Callback2;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;
import com.jalnelix.android.lib.client.core.Multipart;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.RequestBody;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.ResponseBody;
import com.jalnelix.android.lib.client.core.exception.EmptyResponseException;
import com.jalnelix.android.lib.client.core.exception.InternetDisconnectedException;
import com.jalnelix.android.lib.client.core.exception.NetworkChangedException;
import com.jalnelix.android.lib.client.core.exception.ProxyException;
import com.jalnelix.android.lib.client.core.exception.SpdyProtocolException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static entry points and nested helper types. Per-upload state lives in the
 * UploadRequestBuilder passed around, while the provider field is the one piece of state shared
 * across uploads.
 */
class WDUploadImpl {

    /**
     * Used both as the log tag and as the page name of events sent by trackEvent.
     */
    private static final String TAG = "WDUpload";

    /**
     * Shared by every upload in the process. It stays null until setProvider is called, and
     * getProvider then substitutes the default instance.
     */
    private static UploadProvider provider;

    /**
     * Builds a single-entry header map whose "access-token" value packs user id and token, for
     * example userId "42" and token "abc" give "userId=42;token=abc". Returns null rather than an
     * empty map when no provider is available or either value is empty, so callers must null-check
     * before adding headers.
     */
    static Map<String, String> getAuthHeaders(Context context) {
        UploadProvider uploadProvider = getProvider();
        if (null == uploadProvider) {
            return null;
        }
        String userId = uploadProvider.getUserId(context);
        String token = uploadProvider.getToken(context);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("access-token", String.format("userId=%s;token=%s", userId, token));
        return map;
    }

    static void setProvider(UploadProvider uploadProvider) {
        provider = uploadProvider;
    }

    /**
     * Never hands back a null provider on its own: an unset field, or a field reset with
     * setProvider(null), yields DefaultUploadProvider.INSTANCE.
     */
    static UploadProvider getProvider() {
        if (null == provider) {
            return DefaultUploadProvider.INSTANCE;
        }
        return provider;
    }

    static WDUploadRequest newBuilder() {
        return UploadRequestBuilder.newInstance();
    }

    /**
     * This and the following apply methods change settings on the enum constant itself, so the new
     * limit holds for every later upload of that file type in the process, not just one request. A
     * null type is ignored silently.
     */
    static void applyMaxDirectTotalSize(long maxDirectTotalSize, UploadFileType uploadFileType) {
        if (uploadFileType != null) {
            uploadFileType.setMaxDirectTotalSize(maxDirectTotalSize);
        }
    }

    static void applyMaxChunkTotalSize(long maxChunkTotalSize, UploadFileType uploadFileType) {
        if (uploadFileType != null) {
            uploadFileType.setMaxChunkTotalSize(maxChunkTotalSize);
        }
    }

    static void applyMinChunkSize(long minChunkSize, UploadFileType uploadFileType) {
        if (uploadFileType != null) {
            uploadFileType.setMinChunkSize(minChunkSize);
        }
    }

    static void applyMaxChunkSize(long maxChunkSize, UploadFileType uploadFileType) {
        if (uploadFileType != null) {
            uploadFileType.setMaxChunkSize(maxChunkSize);
        }
    }

    static void applyStrictValidate(boolean isStrict, UploadFileType uploadFileType) {
        if (uploadFileType != null) {
            uploadFileType.setStrictFileExtensionValidate(isStrict);
        }
    }

    /**
     * Sets strict extension validation on every UploadFileType constant at once, with the same
     * process-wide effect as applyStrictValidate.
     */
    static void applyStrictValidateToAll(boolean isStrict) {
        UploadFileType[] uploadFileTypes = UploadFileType.values();
        if (uploadFileTypes == null || uploadFileTypes.length <= 0) {
            return;
        }
        for (UploadFileType uploadFileType : uploadFileTypes) {
            if (uploadFileType != null) {
                uploadFileType.setStrictFileExtensionValidate(isStrict);
            }
        }
    }

    /**
     * Blocking single-file upload. Files of type DOC always go direct whatever the policy. DIRECT
     * and CHUNK are taken as given, and AUTO compares the file length with 2 MiB. Any other policy
     * value is rejected with -300001. validateBuilder marks the builder as executed, so each
     * builder can pass through here only once.
     */
    static UploadResult uploadSync(WDUploadRequest request) throws UploadException {

        // Any WDUploadRequest that is not an UploadRequestBuilder fails here with
        // ClassCastException before validation runs.
        UploadRequestBuilder builder = (UploadRequestBuilder) request;

        validateBuilder(builder);

        // A builder that carries a files list belongs to the batch path. Rejecting it here keeps
        // uploadBatchSync's per-file copies, which clear the list, as the only way to reach the
        // single-file code with such a builder.
        if (null != builder.getFiles() && builder.getFiles().size() > 0) {
            throw new UploadException(-300021, "非批量上传文件参数设置错误，应使用file，而不是files；或批量上传方法调用错误");
        }

        if (builder.getFileType2() == UploadFileType.DOC) {
            return uploadDirect(builder);
        } else if (builder.getPolicy() == UploadPolicy.DIRECT) {
            return uploadDirect(builder);
        } else if (builder.getPolicy() == UploadPolicy.CHUNK) {
            return uploadChunked(builder);
        } else if (builder.getPolicy() == UploadPolicy.AUTO) {
            // 根据文件大小判断
            File file = builder.getFile();
            // The threshold is 2,097,152 bytes and the comparison is strict: a 3,000,000-byte file
            // goes chunked, while a file of exactly 2 MiB goes direct. uploadChunked applies the
            // same limit again after transformation.
            if (file.length() > 2 * 1024 * 1024) {
                return uploadChunked(builder);
            } else {
                return uploadDirect(builder);
            }
        } else {
            throw new UploadException(-300001, "NOT SUPPORT NOW");
        }
    }

    /**
     * Returns at once. The SingleUploadTask runs on whatever thread the builder's HTTP client uses
     * for Runnable uploads, so validation errors reach the caller only through the builder's
     * callbacks, not as exceptions here.
     */
    static void uploadAsync(WDUploadRequest request) {
        UploadRequestBuilder builder = (UploadRequestBuilder) request;
        builder.getHttpClient2().upload(new SingleUploadTask(builder));
    }

    /**
     * Adds up File.length() over the files list. A missing file contributes 0, because
     * File.length() returns 0 when the file does not exist.
     */
    private static long totalFileSize(UploadRequestBuilder builder) throws UploadException {
        long totalSize = 0;
        final int size = builder.getFiles().size();
        for (int i = 0; i < size; i++) {
            File inputFile = (File) builder.getFiles().get(i);
            totalSize = totalSize + inputFile.length();
        }
        return totalSize;
    }

    /**
     * Uploads each file of the list in order with uploadSync and collects the results per file.
     * After each file it dispatches batch progress from the bytes completed so far. The first file
     * that still fails after its retries stops the whole batch: later files are not attempted and
     * the exception is rethrown. When batch callbacks are enabled, they fire from the finally
     * block on every outcome.
     */
    static Map<File, UploadResult> uploadBatchSync(WDUploadRequest request) throws UploadException {

        UploadRequestBuilder builder = (UploadRequestBuilder) request;

        validateBuilder(builder);

        if (null != builder.getFile()) {
            throw new UploadException(-300022, "批量上传文件参数设置错误，应使用files，而不是file；或单文件上传方法调用错误");
        }

        // 批量上传结果
        Map<File, UploadResult> uploadResults = new FileResultMap<>();

        // 批量上传异常
        UploadException batchException = null;

        try {
            long total = totalFileSize(builder);
            // Only touched from this loop's thread, so the unsynchronized counter is enough here.
            // It counts whole files after each one succeeds, not bytes in flight.
            BatchProgressCounter progressSink = new BatchProgressCounter();
            final int size = builder.getFiles().size();
            for (int position = 0; position < size; position++) {
                File inputFile = (File) builder.getFiles().get(position);
                UploadException uploadException = null;
                UploadResult uploadResult = null;
                UploadRequestBuilder uploadBuilder = null;
                // 单个文件上传，失败重试
                boolean isUploadSuccessful = false;
                int uploadNumAttempts = 0;
                // Runs up to four attempts per file (counts 0 through 3). Each attempt uses a
                // fresh builder.copy() with the files list cleared and the single file set, so
                // uploadSync's check for a files list passes. The progress listener is cleared so
                // per-file progress is not dispatched, and the attempt number is stored as the
                // retry count.
                while (uploadNumAttempts <= 3 && !isUploadSuccessful) {
                    try {
                        uploadBuilder = builder.copy();
                        uploadBuilder.setRetryCount(uploadNumAttempts);
                        uploadBuilder.setProgressListener((WDUploadProgressListener) null);
                        uploadBuilder.setFiles((List<File>) null);
                        uploadBuilder.setBatch(false);
                        uploadBuilder.setFile(inputFile);
                        uploadResult = uploadSync(uploadBuilder);
                        // 成功不抛异常，直接跳出
                        if (builder.isDebug()) {
                            Log.w(TAG, "uploadBatchResult:" + uploadResult);
                        }
                        isUploadSuccessful = true;
                        uploadException = null;
                    } catch (UploadException e) {
                        uploadException = e;
                    }
                    if (builder.isDebug()) {
                        Log.w(TAG, "isBatchSuccessful:" + isUploadSuccessful);
                        Log.w(TAG, "batchNumAttempts:" + uploadNumAttempts);
                    }
                    uploadNumAttempts++;
                }
                // 处理结果
                if (!isUploadSuccessful && null != uploadException) {
                    if (builder.isDebug()) {
                        Log.w(TAG, "uploadBatchException:" + uploadException);
                    }
                    batchException = uploadException;
                    if (builder.isCallbackWhenSync()) {
                        uploadBuilder.dispatchError(uploadException);
                        uploadBuilder.dispatchFinish();
                    }
                    throw uploadException;
                }
                progressSink.addBytes(inputFile.length());
                // When the map already reports this file as present, the result is stored under a
                // new File object built from the absolute path, so the earlier entry is not
                // overwritten by the same key.
                if (uploadResults.containsKey(inputFile)) {
                    uploadResults.put(new File(inputFile.getAbsolutePath()), uploadResult);
                } else {
                    uploadResults.put(inputFile, uploadResult);
                }
                long bytes = progressSink.getBytes();
                // Progress is completed bytes over the total of all files, clamped to 1. For
                // example, 4,000,000 of 10,000,000 bytes gives 0.4.
                float progress = (bytes * 1.0F) / total;
                if (progress >= 1.0F) {
                    progress = 1.0F;
                }
                builder.dispatchProgress(bytes, total, progress);
                // Per-file success and finish callbacks are sent only when callbackWhenSync is
                // set. Batch progress above is dispatched either way.
                if (!builder.isCallbackWhenSync()) {
                    continue;
                }
                uploadBuilder.dispatchSuccess(uploadResult);
                uploadBuilder.dispatchFinish();

            }
        } catch (UploadException e) {
            batchException = e;
            throw e;
        } finally {
            // Batch callbacks run whether the loop ended normally or by exception. With no
            // exception but fewer results than files, a -300020 batch error with no current file
            // is reported instead of success. batchBatchFinish always follows the success or error
            // call.
            if (builder.isCallbackBatchWhenSync()) {
                if (null == batchException) {
                    if (uploadResults.size() < builder.getFiles().size()) {
                        builder.dispatchBatchError(null, new UploadException(-300020, "批量上传部分文件没有成功"));
                    } else {
                        builder.dispatchBatchSuccess(uploadResults);
                    }
                } else {
                    builder.dispatchBatchError(batchException.getCurrentFile(), batchException);
                }
                builder.dispatchBatchFinish();
            }
        }
        return uploadResults;
    }

    /**
     * Asynchronous form of uploadBatchSync. Results and errors come back only through the
     * builder's batch callbacks.
     */
    static void uploadBatchAsync(WDUploadRequest request) {
        UploadRequestBuilder builder = (UploadRequestBuilder) request;
        builder.getHttpClient2().upload(new BatchUploadTask(builder));
    }

    /**
     * A null request is tolerated. Otherwise the builder is cancelled, which executeUpload checks
     * before sending, after the response and after parsing.
     */
    static void releaseBuilder(WDUploadRequest request) {
        UploadRequestBuilder builder = (UploadRequestBuilder) request;
        if (builder != null) builder.cancel();
    }


    /**
     * The tag is matched against request tags, which executeUpload sets from the builder's request
     * id. Nothing happens for an empty tag or before the shared HTTP client exists.
     */
    static void cancelUpload(String tag) {
        if (tag == null || tag.length() <= 0 || UploadRequestBuilder.sharedHttpClient == null) {
            return;
        }

        UploadRequestBuilder.sharedHttpClient.cancel(tag);
    }

    /**
     * Tries ThorInvoker first. Only when that reports UnsupportedThorException does it build a
     * fresh VIDEO builder for the scope and send a query request. An UploadException from either
     * path reaches the caller unchanged.
     */
    static UploadResult uploadVideo(Context context, String scope, String videoId) throws UploadException {
        try{
            return ThorInvoker.invokeQueryVideo(scope, videoId);
        }catch (ThorInvoker.UnsupportedThorException e){
            e.printStackTrace();
            UploadRequestBuilder builder = UploadRequestBuilder.newInstance().applyContext(context).setScope(scope).setFileType(UploadFileType.VIDEO);
            String httpUrl = WDUploadHelper.buildVideoPublicUrl(builder.isHttps(), builder.getDomain(), builder.getScope(), UploadFileType.VIDEO);
            if(builder.isDebug()) {
                Log.w(TAG, "tag:" + builder.getRequestId());
                Log.w(TAG, "url:" + httpUrl);
                Log.w(TAG, "videoId:" + videoId);
            }
            // No body provider is given, so executeUpload never sets the POST method for this
            // request. The id is appended to the public video URL as an extra query parameter. On
            // success the result's url is replaced by its video URL, and the queried id is
            // recorded on the result.
            UploadResult uploadResult = uploadRequest(builder, httpUrl + "&id=" + videoId, null);
            if(uploadResult != null){
                uploadResult.setVideoId(videoId);
                uploadResult.setUrl(uploadResult.getVideoUrl());
            }
            return uploadResult;
        }catch (UploadException e){
            throw e;
        }
    }

    /**
     * The callback is wrapped in ListenerCallback, which drops the File argument, and the builder
     * is marked async. VideoUploadTask then calls uploadVideo, which builds its own builder for
     * the request, while callbacks go through this one.
     */
    static void uploadVideoAsync(Context context, String scope, String videoId, BaseUploadCallback uploadCallback) {
        UploadRequestBuilder builder = UploadRequestBuilder.newInstance().applyContext(context).setScope(scope)
                .setCallback(new ListenerCallback(uploadCallback)).setAsync(true).setFileType(UploadFileType.VIDEO);
        builder.getHttpClient2().upload(new VideoUploadTask(builder, videoId));
    }

    /**
     * Sends the whole file in one multipart POST. The policy is forced to DIRECT first, which also
     * tells uploadChunked's finally block to skip its callbacks when it falls back to this method,
     * so callbacks are not dispatched twice. The finally block releases the body, runs builder
     * cleanup and, when callbackWhenSync is set, dispatches success or error and then finish.
     */
    static UploadResult uploadDirect(UploadRequestBuilder builder) throws UploadException {
        if (builder != null) {
            builder.setPolicy(UploadPolicy.DIRECT);
        }
        DirectBody body = null;
        UploadException uploadException = null;
        UploadResult uploadResult = null;
        try {
            final FileTransformer fileTransformer = builder.getTransformer();
            // Wraps the caller's transformer. The caller's transform runs first, then DOC files
            // may be zipped, and cleanup later removes the temporary output. The wrapper keeps the
            // intermediate file in its own fields so each stage can be cleaned up.
            builder.setTransformer(new FileTransformer() {

                File zipFile = null;
                File transformedFile = null;

                @Override
                public File transform(File file) {
                    File resultFile;
                    if (fileTransformer != null) {
                        resultFile = fileTransformer.transform(file);
                        transformedFile = resultFile;
                    } else {
                        resultFile = file;
                    }
                    // No zipping happens unless the type is DOC, zipping is enabled, and the file
                    // is not already a zip. In that case the transformed file is used if it
                    // exists; otherwise the original input is used.
                    if (builder.getFileType2() != UploadFileType.DOC || WDUploadHelper.isZipFile(resultFile) || !builder.isNeedZip()) {
                        if (null == resultFile || !resultFile.exists()) {
                            return file;
                        } else {
                            return resultFile;
                        }
                    }
                    List<File> files = new ArrayList<>();
                    files.add(resultFile);
                    zipFile = WDUploadHelper.zipFiles(builder.getContext(), files);
                    // The zip is used only if it exists, is a regular file and passes the zip
                    // check. Otherwise the transformed file, or the original input when that is
                    // missing, is uploaded unzipped.
                    if (zipFile != null && zipFile.exists() && zipFile.isFile() && WDUploadHelper.isZipFile(zipFile)) {
                        return zipFile;
                    }
                    if (null == resultFile || !resultFile.exists()) {
                        return file;
                    }
                    return resultFile;
                }

                @Override
                public void cleanup(File inputFile, File resultFile) {

                    final File tempZipFile = resultFile;

                    if (tempZipFile == null) {
                        return;
                    }

                    if (TextUtils.equals(inputFile.getAbsolutePath(), tempZipFile.getAbsolutePath())) {
                        // 结果文件就是原文件时，不删除
                        return;
                    }

                    if (tempZipFile.exists() && !tempZipFile.delete() && !tempZipFile.delete()) {
                        tempZipFile.deleteOnExit();
                    }

                    if (null != fileTransformer) {
                        fileTransformer.cleanup(inputFile, transformedFile);
                    }
                }
            });
            // Transformation must run before validation, because type and size checks read
            // builder.getFile() after transform. The size check uses the direct-upload limit of
            // the file type.
            builder.transform();
            builder.getFileType2().validateFileType(builder.getFile());
            builder.getFileType2().validateDirectFileSize(builder.getFile());
            String httpUrl = WDUploadHelper.buildUploadUrl(builder.isHttps(), builder.getDomain(), builder.getScope(), builder.getFileType2());
            body = new DirectBody(builder, httpUrl);
            uploadResult = uploadRequest(builder, httpUrl, body);
            return uploadResult;
        } catch (Throwable e) {
            uploadException = toUploadException(e);
            uploadException.setCurrentFile(builder.getFile());
            throw uploadException;
        } finally {
            // release(true) also drops the body's references to the builder. cleanup runs before
            // any callbacks, so callbacks see the temporary files already handled.
            if (null != body) {
                body.release(true);
            }
            // 处理回调
            builder.cleanup();
            if (builder.isCallbackWhenSync()) {
                if (null != uploadResult) {
                    builder.dispatchSuccess(uploadResult);
                } else {
                    builder.dispatchError(uploadException);
                }
                builder.dispatchFinish();
            }
        }
    }

    /**
     * Uploads one chunk. Chunk status moves to UPLOADING, then to SUCCESS or FAILURE. Bytes are
     * added to the shared counter only on success, so a failed attempt that is retried is not
     * counted twice. It is called at the same time from several ChunkUploadTask threads, which is
     * why the counter they share is synchronized.
     */
    static UploadResult uploadChunk(UploadRequestBuilder builder, Chunk chunk) throws UploadException {

        BodyProvider chunkBody = null;

        try {

            // Rejects a chunk whose size is outside the file type's limits before any URL is built
            // or request sent.
            builder.getFileType2().validateChunkSize(chunk);

            String httpUrl = WDUploadHelper.buildPartUrl(builder.isHttps(), builder.getDomain(), builder.getScope(), builder.getFileType2());

            chunk.status = Chunk.Status.UPLOADING;

            chunkBody = new ChunkBody(builder, httpUrl, chunk);

            UploadResult uploadResult = uploadChunkRequest(builder, httpUrl, chunkBody, chunk);
            chunk.status = Chunk.Status.SUCCESS;
            if (null != chunk.progressProvider) {
                chunk.progressProvider.addBytes(chunk.chunkSize);
            }

            return uploadResult;
        } catch (Exception e) {
            e.printStackTrace();
            chunk.status = Chunk.Status.FAILURE;
            UploadException uploadException = toUploadException(e);
            uploadException.setCurrentFile(builder.getFile());
            throw uploadException;
        } finally {
            if (null != chunkBody) {
                chunkBody.release(true);
            }
            // 处理进度条
            if (builder.getProgressListener() != null) {
                // Progress is dispatched after every attempt, successful or not, using the bytes
                // of all finished chunks over the file size. For example, 1,310,720 finished bytes
                // of a 5,000,000-byte file gives 0.262, and values are clamped to 1.
                long total = chunk.progressProvider.getBytes();
                long max = chunk.totalSize;
                float progress = (total * 1.0F) / max;
                if (progress >= 1.0F) {
                    progress = 1.0F;
                }
                builder.dispatchProgress(total, max, progress);
            }
        }
    }

    /**
     * Runs the chunked flow: init returns an upload id and key, all chunks upload in parallel, and
     * a finish request completes the upload. A finish request that fails is retried. Files of 2
     * MiB or less after transformation are handed to uploadDirect instead.
     */
    static UploadResult uploadChunked(UploadRequestBuilder builder) throws UploadException {
        if (builder != null) {
            builder.setPolicy(UploadPolicy.CHUNK);
        }
        if (builder.isDebug()) {
            Log.d(TAG, "uploadPartlySync invoked");
        }
        // Start timestamp read back in executeUpload's finally block to compute chunk_total_time.
        builder.putTrackingParam("chunk_start", String.valueOf(System.currentTimeMillis()));
        //
        UploadResult uploadInitResult = null;
        UploadResult uploadResult = null;
        UploadException uploadException = null;
        try {
            // DOC files cannot be chunked and fail with this constant error before any
            // transformation runs.
            if (builder.getFileType2() == UploadFileType.DOC) {
                throw UploadConstants.ERROR_CHUNK_UNSUPPORTED;
            }
            builder.transform();
            if (builder.isDebug()) Log.d(TAG, "builder.file = " + builder.getFile());
            builder.getFileType2().validateFileType(builder.getFile());
            builder.getFileType2().validateChunkFileSize(builder.getFile());
            File inputFile = builder.getFile();
            // Switching the policy to DIRECT before delegating makes this method's finally block
            // skip its callbacks, because uploadDirect dispatches its own.
            if (inputFile.length() <= 2 * 1024 * 1024) {
                builder.setPolicy(UploadPolicy.DIRECT);
                uploadResult = uploadDirect(builder);
                return uploadResult;
            }
            long chunkInitStartTime = System.currentTimeMillis();
            // 初始化分片上传，获取uploadId
            uploadInitResult = initMultipartUpload(builder);
            builder.putTrackingParam("upload_id", String.valueOf(uploadInitResult.getUploadId()));
            builder.putTrackingParam("upload_key", String.valueOf(uploadInitResult.getKey()));
            builder.putTrackingParam("chunk_init", String.valueOf(System.currentTimeMillis() - chunkInitStartTime));
            if (builder.isDebug()) {
                Log.w(TAG, "chunkUploadId:" + uploadInitResult.getUploadId());
                Log.w(TAG, "chunkVideoKey:" + uploadInitResult.getKey());
            }
            long chunkUploadStartTime = System.currentTimeMillis();
            // Each chunk is handed to UploadExecutor on its own task. The latch is sized to the
            // chunk count and counted down in each task's finally block, so await returns once
            // every task has ended, whatever the outcome.
            List<Chunk> chunkList = splitChunks(builder, uploadInitResult);
            CountDownLatch countDownLatch = new CountDownLatch(chunkList.size());
            for (int i = 0; i < chunkList.size(); i++) {
                // 分片上传
                Chunk chunk = chunkList.get(i);
                UploadExecutor.execute(new ChunkUploadTask(builder, chunk, countDownLatch));
            }
            try {
                // An interrupted wait is swallowed and the code goes on to the status check, where
                // any chunk that has not finished fails the upload with -300019.
                countDownLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                builder.putTrackingParam("chunk_upload", String.valueOf(System.currentTimeMillis() - chunkUploadStartTime));
            }
            // Marks the start of the finish stage. executeUpload computes chunk_finish only after
            // this parameter exists.
            builder.putTrackingParam("chunk_finish_start", String.valueOf(System.currentTimeMillis()));
            // 检查是否都上传成功
            for (int i = 0; i < chunkList.size(); i++) {
                Chunk chunk = chunkList.get(i);
                if (chunk.status != Chunk.Status.SUCCESS) {
                    throw new UploadException(-300019, "part not all success:" + chunk);
                }
            }
            // 完成上传，失败重试
            boolean isFinishSuccessful = false;
            int finishNumAttempts = 0;
            // Up to three finish attempts (counts 0 to 2), one fewer than the per-file retries of
            // batch uploads. The attempt number becomes the builder's retry count for tracking.
            while (finishNumAttempts < 3 && !isFinishSuccessful) {
                try {
                    // 发送完成上传请求
                    builder.setRetryCount(finishNumAttempts);
                    uploadResult = finishMultipartUpload(builder, uploadInitResult, chunkList.size());
                    if (builder.isDebug()) {
                        Log.w(TAG, "uploadFinishResult:" + uploadResult);
                    }
                    isFinishSuccessful = true;
                    uploadException = null;
                } catch (UploadException e) {
                    uploadException = e;
                }
                if (builder.isDebug()) {
                    Log.w(TAG, "isFinishSuccessful:" + isFinishSuccessful);
                    Log.w(TAG, "finishNumAttempts:" + finishNumAttempts);
                }
                finishNumAttempts++;
            }
            // 处理结果
            if (!isFinishSuccessful && null != uploadException) {
                if (builder.isDebug()) {
                    Log.w(TAG, "uploadFinishException:" + uploadException);
                }
                // 报错，如果重试还是失败，抛出异常
                throw uploadException;
            }
            return uploadResult;
        } catch (UploadException e) {
            uploadException = e;
            throw e;
        } finally {
            // Callbacks are dispatched only while the policy is still CHUNK. After a fallback to
            // uploadDirect they were already sent there. Errors thrown before the fallback, such
            // as the DOC rejection, still report here.
            if (builder.getPolicy() == UploadPolicy.CHUNK) {
                // 处理回调
                builder.cleanup();
                if (builder.isCallbackWhenSync()) {
                    if (null == uploadException && null != uploadResult) {
                        builder.dispatchSuccess(uploadResult);
                    } else {
                        builder.dispatchError(uploadException);
                    }
                    builder.dispatchFinish();
                }
            }
        }
    }

    /**
     * Splits the file into chunks of the common size, numbered from 1, with inclusive byte
     * offsets. For example, 5,000,000 bytes at 1,048,576 per chunk gives five chunks: four full
     * ones and a last one of 805,696 bytes spanning offsets 4,194,304 to 4,999,999. When the size
     * divides evenly, the remainder is 0 and the last chunk keeps the full size.
     */
    private static List<Chunk> splitChunks(UploadRequestBuilder builder, UploadResult uploadInitResult) {
        long chunkCommonSize = commonChunkSize(builder);
        int chunkCount = chunkCount(builder.getFile().length(), chunkCommonSize);
        int chunkLastSize = lastChunkSize(builder.getFile().length(), chunkCommonSize);
        if (builder.isDebug()) {
            Log.w(TAG, "chunkCount:" + chunkCount);
            Log.w(TAG, "commonChunkSize:" + chunkCommonSize);
            Log.w(TAG, "lastChunkSize:" + chunkLastSize);
            Log.w(TAG, "totalSize:" + builder.getFile().length());
        }
        // The list is synchronized because chunk tasks hold references to its elements from other
        // threads. A single progress counter is shared by every chunk of this upload.
        List<Chunk> chunkList = Collections.synchronizedList(new ArrayList<Chunk>());
        ChunkProgressCounter progressSink = new ChunkProgressCounter();
        for (int i = 0; i < chunkCount; i = i + 1) {
            Chunk chunk = new Chunk();
            chunk.uploadId = uploadInitResult.getUploadId();
            chunk.key = uploadInitResult.getKey();
            chunk.fromOffset = i * chunkCommonSize;
            chunk.index = i + 1;
            chunk.chunkSize = chunkCommonSize;
            chunk.totalSize = builder.getFile().length();
            chunk.totalCount = chunkCount;
            chunk.progressProvider = progressSink;
            if (i == (chunkCount - 1)) {
                chunk.isLastChunk = true;
                if (chunkLastSize > 0) {
                    chunk.chunkSize = chunkLastSize;
                }
            }
            chunk.toOffset = chunk.fromOffset + chunk.chunkSize - 1;
            chunkList.add(chunk);
            if (builder.isDebug()) {
                Log.w(TAG, "chunk:" + chunk);
            }
        }
        return chunkList;
    }

    /**
     * Chooses a base size from the network type reported by UploadConfig: 1 MiB for type 1, 128
     * KiB for type 2, 512 KiB for types 4 and 5, and 256 KiB otherwise. The result is then clamped
     * to the file type's minimum and maximum. The maximum is applied last, so it wins when the two
     * limits conflict.
     */
    private static long commonChunkSize(UploadRequestBuilder builder) {
        // 根据网络类型选择分片大小
        int networkType = UploadConfig.getInstance().getNetworkType(builder.getContext());
        long chunkCommonSize = 256 * 1024;
        switch (networkType) {
            case 1:
                chunkCommonSize = 1 * 1024 * 1024;
                break;
            case 2:
                chunkCommonSize = 128 * 1024;
                break;
            case 4:
            case 5:
                chunkCommonSize = 512 * 1024;
                break;
            default:
                break;
        }
        if (chunkCommonSize < builder.getFileType2().getMinChunkSize()) {
            chunkCommonSize = builder.getFileType2().getMinChunkSize();
        }
        if (chunkCommonSize > builder.getFileType2().getMaxChunkSize()) {
            chunkCommonSize = builder.getFileType2().getMaxChunkSize();
        }
        return chunkCommonSize;
    }

    /**
     * Ceiling division: 5,000,000 bytes at 1,048,576 per chunk gives 4 plus 1 for the remainder,
     * so 5. A chunk size of 0 throws ArithmeticException.
     */
    private static int chunkCount(long totalSize, long chunkSize) {
        return (int) ((totalSize / chunkSize) + (((totalSize % chunkSize) == 0) ? 0 : 1));
    }

    /**
     * Remainder in bytes. A result of 0 means the last chunk is full-sized, which splitChunks
     * handles by keeping the common size.
     */
    private static int lastChunkSize(long totalSize, long chunkSize) {
        return (int) (totalSize % chunkSize);
    }

    /**
     * The reply must have state 6 and a non-empty upload id. VIDEO uploads also need a non-empty
     * key. Each of these failures uses -300018, which ends the chunked upload before any part is
     * sent.
     */
    private static UploadResult initMultipartUpload(UploadRequestBuilder builder) throws UploadException {
        String httpUrl = WDUploadHelper.buildInitiatePartUrl(builder.isHttps(), builder.getDomain(), builder.getScope(), builder.getFileType2());
        InitUploadBody initBody = null;
        try {
            initBody = new InitUploadBody(builder, httpUrl);
            UploadResult uploadResult = uploadRequest(builder, httpUrl, initBody);
            String uploadId = uploadResult.getUploadId();
            if (uploadResult.getState() != 6 || uploadId == null || uploadId.length() == 0) {
                throw new UploadException(-300018, "got uploadId, but it's empty.");
            }
            if (builder.getFileType2() == UploadFileType.VIDEO) {
                String uploadKey = uploadResult.getKey();
                if (uploadResult.getState() != 6 || uploadKey == null || uploadKey.length() == 0) {
                    throw new UploadException(-300018, "got uploadId, but it's empty.");
                }
            }
            return uploadResult;
        } finally {
            if (null != initBody) {
                initBody.release(true);
            }
        }
    }

    /**
     * count is the number of parts. FinishPartBody turns it into the list 1..count, matching the
     * 1-based part ids sent by ChunkBody.
     */
    private static UploadResult finishMultipartUpload(UploadRequestBuilder builder, UploadResult uploadInitResult, int count) throws UploadException {
        String httpUrl = WDUploadHelper.buildFinishPartUrl(builder.isHttps(), builder.getDomain(), builder.getScope(), builder.getFileType2());
        FinishPartBody finishBody = null;
        try {
            finishBody = new FinishPartBody(builder, httpUrl, uploadInitResult, count);
            return uploadRequest(builder, httpUrl, finishBody);
        } finally {
            if (null != finishBody) {
                finishBody.release(true);
            }
        }
    }

    /**
     * Starts with no token refresh retries and no chunk. All three wrappers differ only in the
     * retry start value and whether chunk details are tracked.
     */
    private static UploadResult uploadRequest(UploadRequestBuilder builder, String httpUrl, BodyProvider bodyProvider) throws UploadException {
        return executeUpload(builder, httpUrl, bodyProvider, 0, null);
    }

    private static UploadResult uploadRequestRetry(UploadRequestBuilder builder, String httpUrl, BodyProvider bodyProvider, int retry) throws UploadException {
        return executeUpload(builder, httpUrl, bodyProvider, retry, null);
    }

    private static UploadResult uploadChunkRequest(UploadRequestBuilder builder, String httpUrl, BodyProvider bodyProvider, Chunk chunk) throws UploadException {
        return executeUpload(builder, httpUrl, bodyProvider, 0, chunk);
    }

    /**
     * Sends one request and turns the reply into an UploadResult. Cancellation is checked before
     * sending, after the response and after parsing. On an IOException it can fall back to other
     * client factories. Server code 422 with auto refresh enabled triggers a token refresh and a
     * recursive retry, up to three times. Every call, successful or failed, ends by passing its
     * sorted tracking parameters to builder.track2.
     */
    private static UploadResult executeUpload(UploadRequestBuilder builder, String httpUrl, BodyProvider bodyProvider, int retry, Chunk chunk) throws UploadException {

        // 埋点上报
        Map<String, String> trackingParams = new TreeMap<>();
        try{
            // A failing client name lookup is ignored, so tracking never stops the upload.
            trackingParams.put("upload_client", builder.getHttpClient2().getName());
        }catch (Exception e){
        }
        trackingParams.put("upload_success", "false");
        trackingParams.put("http_url", httpUrl);
        trackingParams.put("upload_scope", builder.getScope());
        trackingParams.put("upload_policy", String.valueOf(builder.getPolicy()));
        trackingParams.put("upload_type", String.valueOf(builder.getFileType2()));
        trackingParams.put("upload_canceled", String.valueOf(builder.isCancelled()));
        // The URL type is the first substring that matches in this order. Any URL matching none of
        // them is tracked as "other".
        if(httpUrl != null){
            if(httpUrl.contains("direct")){
                trackingParams.put("upload_url_type", "direct");
            }else if(httpUrl.contains("initiatePart")){
                trackingParams.put("upload_url_type", "initiatePart");
            }else if(httpUrl.contains("finishPart")){
                trackingParams.put("upload_url_type", "finishPart");
            }else if(httpUrl.contains("part")){
                trackingParams.put("upload_url_type", "part");
            }else if(httpUrl.contains("query")){
                trackingParams.put("upload_url_type", "query");
            }else{
                trackingParams.put("upload_url_type", "other");
            }
        }
        if(builder.getFile() != null){
           trackingParams.put("upload_file_size", String.valueOf(builder.getFile().length()));
        }
        if(builder.getFile() != null){
            trackingParams.put("upload_file_original_size", String.valueOf(builder.getFile().length()));
        }
        try{
            if(chunk != null){
                trackingParams.put("chunk_size", String.valueOf(chunk.chunkSize));
                trackingParams.put("chunk_count", String.valueOf(chunk.totalCount));
                trackingParams.put("chunk_retry", String.valueOf(chunk.retryCount));
                trackingParams.put("chunk_offset_from", String.valueOf(chunk.fromOffset));
                trackingParams.put("chunk_offset_to", String.valueOf(chunk.toOffset));
                trackingParams.put("chunk_last", String.valueOf(chunk.isLastChunk));
                trackingParams.put("chunk_index", String.valueOf(chunk.index));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        UploadResult uploadResult = null;
        UploadException uploadException = null;

        try {

            // Fails fast when cancelled before any request is built. isInterruptOnCancel chooses
            // which of the two cancel errors is thrown, and the same choice repeats at the later
            // checks.
            if(builder.isCancelled()){
                trackingParams.put("upload_canceled", "true");
                throw builder.isInterruptOnCancel() ? UploadConstants.ERROR_INTERNAL_CANCEL : UploadConstants.ERROR_REQUEST_CANCELLED;
            }

            Request request = new Request();
            request.setTag(builder.getRequestId());
            request.setUrl(httpUrl);
            if (bodyProvider != null) {
                // release(false) frees resources from an earlier createBody on the same provider.
                // For ChunkBody this is the file mapping left from before a token refresh retry,
                // while the references needed to map again are kept. POST is set only when a body
                // is created.
                bodyProvider.release(false);

                RequestBody body = bodyProvider.createBody();
                if (body != null) {
                    request.setMethod("POST");
                    request.setBody(body);
                }
            }
            // 处理Header
            putCommonHeaders(builder.getContext(), request);
            // 调试模式替换Host
            if (builder.isDebug() && httpUrl != null) {
                Uri uri = Uri.parse(httpUrl);
                String host = uri.getHost();
                if (null != host && WDUploadHelper.isIpAddress(host)) {
                    request.putHeader("host", builder.getHostHeader());
                }
            }
            // 发送请求
            Response response = null;
            try {
                response = builder.getHttpClient2().upload(request);
            } catch (Throwable e) {
                // 网络降级
                boolean isErrorDegradeEnable = builder.isErrorDowngrade();
                // Fallback runs only when the flag is on and the failure is an IOException. The
                // remaining factories are tried in the listed order, skipping the one whose name
                // matches the current factory. Each try waits 300 ms first, and the first response
                // ends the loop. Each try sends a success or failure event. If none responds, the
                // original exception is rethrown.
                if (isErrorDegradeEnable && e instanceof IOException) {
                    // 降级集合
                    List<String> degradeTo = new ArrayList<>();
                    degradeTo.add("com.jalnelix.android.lib.client.cronet.CronetClientFactory");
                    degradeTo.add("com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory");
                    degradeTo.add("com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory");
                    // 移除已经请求过的类型
                    degradeTo.remove(builder.getHttpClientFactoryName());
                    // 埋点
                    Map<String, Object> degradeStartParams = new HashMap<>();
                    degradeStartParams.put("errorMessage", Log.getStackTraceString(e));
                    degradeStartParams.put("httpClient", builder.getHttpClientFactoryName());
                    degradeStartParams.put("httpUrl", httpUrl);
                    trackEvent("errorDowngradeStart", degradeStartParams);
                    // 重新请求
                    for (String toHttpClient : degradeTo) {
                        boolean isResetCancel = false;
                        try {
                            try {
                                Thread.sleep(300);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // 如果已经cancel，还原，才能重新请求
                            if (request.isCanceled()) {
                                request.resetCancel();
                                isResetCancel = true;
                            }

                            HttpClient httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory(toHttpClient, null).getHttpClient();
                            response = httpClient.upload(request);

                            // 埋点
                            Map<String, Object> degradeSuccessParams = new HashMap<>();
                            degradeSuccessParams.put("errorMessage", Log.getStackTraceString(e));
                            degradeSuccessParams.put("httpClient", toHttpClient);
                            degradeSuccessParams.put("httpUrl", httpUrl);
                            degradeSuccessParams.put("resetCancel", isResetCancel);
                            trackEvent("errorDowngradeSuccess", degradeSuccessParams);

                            // 已经降级成功，跳出循环
                            break;
                        } catch (Throwable throwable) {
                            Map<String, Object> degradeFailParams = new HashMap<>();
                            degradeFailParams.put("errorMessage", Log.getStackTraceString(throwable));
                            degradeFailParams.put("originalErrorMessage", Log.getStackTraceString(e));
                            degradeFailParams.put("httpClient", toHttpClient);
                            degradeFailParams.put("httpUrl", httpUrl);
                            degradeFailParams.put("resetCancel", isResetCancel);
                            trackEvent("errorDowngradeFail", degradeFailParams);
                        }
                    }
                }
                // 是否已经降级成功
                if (null == response) {
                    throw e;
                }
            }
            if (builder.isCancelled()) {
                trackingParams.put("upload_canceled", "true");
                throw builder.isInterruptOnCancel() ? UploadConstants.ERROR_INTERNAL_CANCEL : UploadConstants.ERROR_REQUEST_CANCELLED;
            }

            // Only HTTP 200 reads and parses the body. Any other status throws ERROR_HTTP_STATUS
            // without reading the body, so the result stays null in the catch block.
            int statusCode = response.getStatusCode();
            String traceId = response.getHeader("x-trace-id");
            trackingParams.put("trace_id", traceId != null ? traceId : "");
            // The request body size comes from the content-length header of the request attached
            // to the response. Any failure records -1.
            try{
                trackingParams.put("http_request_body_size", response.getRequest().getHeader("content-length"));
            }catch (Exception e){
                trackingParams.put("http_request_body_size", String.valueOf(-1));
            }
            trackingParams.put("http_status_code", String.valueOf(statusCode));
            trackingParams.put("http_method", request.getMethod());
            trackingParams.put("http_protocol", response.getHeader("x-http-version"));
            // Time is the difference of two response headers. For example, sent 1000 and received
            // 1350 give 350. A missing or unparsable header records -1.
            try{
                long receivedTime = Long.parseLong(response.getHeader("x-received-millis"));
                long sentTime = Long.parseLong(response.getHeader("x-sent-millis"));
                long httpRequestInterval = receivedTime - sentTime;
                trackingParams.put("http_time", String.valueOf(httpRequestInterval));
            }catch (Exception e){
                trackingParams.put("http_time", String.valueOf(-1));
            }
            if (builder.isDebug()) {
                Log.w(TAG, "request url:" + request.getUrl());
                Log.w(TAG, "request tag:" + request.getTag());
                Log.w(TAG, "request method:" + request.getMethod());
                Log.w(TAG, "statusCode:" + statusCode);
            }
            trackingParams.put("upload_retry", String.valueOf(builder.isRetrying()));
            trackingParams.put("upload_retry_count", String.valueOf(builder.getRetryCount()));
            trackingParams.put("upload_token_retry", String.valueOf(retry > 0));
            trackingParams.put("upload_token_retry_count", String.valueOf(retry));
            if (statusCode == 200) {
                ResponseBody responseBody = response.getBody();
                String resultJson = responseBody.string();
                try{
                    trackingParams.put("http_response_body_size", String.valueOf(responseBody.contentLength()));
                }catch (Exception e){
                    trackingParams.put("http_response_body_size", String.valueOf(-1));
                }
                uploadResult = parseResult(builder, resultJson);
            } else {
                throw UploadConstants.ERROR_HTTP_STATUS;
            }
            // The trace id header, or null when it is absent, is copied onto the result so callers
            // can match it with server logs.
            uploadResult.setTraceId(traceId);
            trackingParams.put("status_code", String.valueOf(uploadResult.getCode()));
            trackingParams.put("status_message", String.valueOf(uploadResult.getMessage()));
            trackingParams.put("status_result_state", String.valueOf(uploadResult.getState()));
            if(uploadResult.getUploadId() != null && uploadResult.getUploadId().length() > 0){
                trackingParams.put("upload_id", String.valueOf(uploadResult.getUploadId()));
            }
            if(uploadResult.getPartId() != null && uploadResult.getPartId().length() > 0){
                trackingParams.put("upload_part_id", String.valueOf(uploadResult.getPartId()));
            }
            if(uploadResult.getKey() != null && uploadResult.getKey().length() > 0){
                trackingParams.put("upload_key", String.valueOf(uploadResult.getKey()));
            }
            if (builder.isCancelled()) {
                trackingParams.put("upload_canceled", "true");
                throw builder.isInterruptOnCancel() ? UploadConstants.ERROR_INTERNAL_CANCEL : UploadConstants.ERROR_REQUEST_CANCELLED;
            }

            // Handles server codes other than 200. 421 asks the builder to log in. 423 does so
            // only when the user is not logged in or credentials are missing. 422 with auto
            // refresh and retry below 3 either refreshes the token and resends, or logs in. All
            // other cases, and every case that does not return from the recursion, throw an
            // UploadException with the server's code and message.
            if (uploadResult.getCode() != 200) {
                if (uploadResult.getCode() == 421) {
                    builder.loginIfNeeded();
                } else if (uploadResult.getCode() == 423) {
                    boolean isLogin = builder.isLogin();
                    String userId = builder.getUserId();
                    String token = builder.getToken();
                    if (!isLogin || TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                        builder.loginIfNeeded();
                    }
                } else if (uploadResult.getCode() == 422 && builder.isAutoRefresh() && retry < 3) {
                    boolean isTokenError = builder.shouldRefreshToken();
                    if (isTokenError) {
                        retry = retry + 1;
                        // retry goes from 0 to 1 to 2 to 3. At 3 the condition fails and the 422
                        // is thrown. Each recursive call tracks its own parameters, and this
                        // call's finally block still tracks its own.
                        return executeUpload(builder, httpUrl, bodyProvider, retry, chunk);
                    } else {
                        builder.loginIfNeeded();
                    }
                }
                throw new UploadException(uploadResult.getCode(), uploadResult.getMessage());
            } else {
                trackingParams.put("upload_success", "true");
            }

            return uploadResult;
        } catch (Throwable e) {
            e.printStackTrace();
            uploadException = toUploadException(e);
            uploadException.setCurrentFile(builder.getFile());
            uploadException.setUploadResult(uploadResult);
            trackingParams.put("status_code", String.valueOf(uploadException.getCode()));
            trackingParams.put("status_message", String.valueOf(uploadException.getMessage()));
            trackingParams.put("upload_retry", String.valueOf(builder.isRetrying()));
            trackingParams.put("upload_retry_count", String.valueOf(builder.getRetryCount()));
            trackingParams.put("upload_token_retry", String.valueOf(retry > 0));
            trackingParams.put("upload_token_retry_count", String.valueOf(retry));
            throw uploadException;
        } finally {

            // Timing parameters are written only for CHUNK uploads, once chunk_finish_start
            // exists. Each later request overwrites chunk_finish and chunk_total_time, so the
            // values from the last finish attempt remain.
            if(builder.getPolicy() == UploadPolicy.CHUNK) {
                try{
                    // 耗时统计
                    String finishStartTime = builder.getTrackingParam("chunk_finish_start");
                    if (finishStartTime != null && finishStartTime.length() > 0) {
                        long chunkFinishTime = System.currentTimeMillis() - Long.parseLong(finishStartTime);
                        builder.putTrackingParam("chunk_finish", String.valueOf(chunkFinishTime));
                        String startTime = builder.getTrackingParam("chunk_start");
                        if (startTime != null && startTime.length() > 0) {
                            long chunkTotalTime = System.currentTimeMillis() - Long.parseLong(startTime);
                            builder.putTrackingParam("chunk_total_time", String.valueOf(chunkTotalTime));
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Any failure while reading device state only skips the remaining fields and is not
            // passed on.
            try {
                // 设备状态信息
                trackingParams.put("device_network_state", DeviceInfo.getNetworkState(builder.getContext()));
                trackingParams.put("device_network_available", String.valueOf(DeviceInfo.isNetworkAvailable(builder.getContext())));
                trackingParams.put("device_network_blocked", String.valueOf(DeviceInfo.isNetworkBlocked(builder.getContext())));
                trackingParams.put("device_idle", String.valueOf(DeviceInfo.isIdle(builder.getContext())));
                trackingParams.put("device_parallel", String.valueOf(DeviceInfo.isParallel(builder.getContext())));
                trackingParams.put("device_hook", String.valueOf(DeviceInfo.isHooked(builder.getContext())));
                trackingParams.put("device_emulator", String.valueOf(DeviceInfo.isEmulator(builder.getContext())));
                trackingParams.put("device_root", String.valueOf(DeviceInfo.isRooted(builder.getContext())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Called once per executeUpload invocation, on every outcome, with the full sorted
            // parameter map.
            builder.track2(trackingParams);
        }
    }

    /**
     * Adds a user agent plus fixed origin and referer headers, under both spellings, to every
     * request. A null request is ignored.
     */
    private static void putCommonHeaders(Context context, Request request) {
        if (request == null) {
            return;
        }
        request.putHeader("user-agent", UserAgentProvider.getUserAgent(context));
        request.putHeader("origin", "android.shop.example");
        request.putHeader("referer", "https://android.shop.example");
        request.putHeader("referrer", "https://android.shop.example");
    }

    /**
     * Copies the status and result objects into an UploadResult. The opt methods yield 0 or an
     * empty string for missing fields, so a reply without a status object reads as code 0 and
     * fails in executeUpload. A successful DOC result with state 0 has its innerUrl replaced by
     * signUrl applied to the url with the argument 172800. Entries of the videos object with an
     * empty key or empty value are dropped.
     */
    private static UploadResult parseResult(UploadRequestBuilder builder, String resultString) throws JSONException {
        if (builder.isDebug()) {
            Log.w(TAG, "result:" + resultString);
        }
        // A body that is not a JSON object throws JSONException, which toUploadException maps to
        // -300017.
        JSONObject responseJson = new JSONObject(resultString);
        JSONObject status = responseJson.optJSONObject("status");
        JSONObject result = responseJson.optJSONObject("result");
        UploadResult uploadResult = new UploadResult();
        uploadResult.setRawData(resultString);
        if (null != status) {
            uploadResult.setCode(status.optInt("code"));
            uploadResult.setMessage(status.optString("message"));
        }
        if (null != result) {
            uploadResult.setKey(result.optString("key"));
            uploadResult.setState(result.optInt("state"));
            uploadResult.setUrl(result.optString("url"));
            uploadResult.setInnerUrl(result.optString("innerUrl"));
            uploadResult.setVideoId(result.optString("id"));
            uploadResult.setVideoThumbnail(result.optString("thumbnail"));
            uploadResult.setVideoGifUrl(result.optString("gifUrl"));
            uploadResult.setUploadId(result.optString("uploadId"));
            uploadResult.setPartId(result.optString("partId"));
            if (builder.getFileType2() == UploadFileType.DOC && uploadResult.getCode() == 200 && uploadResult.getState() == 0) {
                uploadResult.setInnerUrl(WDUploadHelper.signUrl(uploadResult.getUrl(), 172800L));
            }
            JSONObject videos = result.optJSONObject("videos");
            if (null != videos) {
                Iterator<String> keys = videos.keys();
                if (null != keys) {
                    Map<String, String> videoMap = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (null == key || key.length() == 0) {
                            continue;
                        }
                        String value = videos.optString(key);
                        if (null == value || value.length() == 0) {
                            continue;
                        }
                        videoMap.put(key, value);
                    }
                    uploadResult.setVideos(videoMap);
                }
            }
        }
        return uploadResult;
    }


    /**
     * Maps any failure to an UploadException code. An UploadException passes through unchanged, so
     * codes set deeper in the call stack survive. Order matters: FileNotFoundException is tested
     * before IOException, and SocketTimeoutException before its superclass InterruptedIOException.
     * A null input maps to -300000.
     */
    private static UploadException toUploadException(Throwable e) {
        if (null == e) {
            return new UploadException(-300000, "未知错误");
        }

        if (e instanceof UploadException) {
            return (UploadException) e;
        }

        if (e instanceof NetworkOnMainThreadException) {
            //网络请求在主线程
            e.printStackTrace();
            return new UploadException(-300002, e.getMessage());
        }

        if (e instanceof IllegalArgumentException) {
            e.printStackTrace();
            // An IllegalArgumentException whose message contains the TLS version text maps to
            // -300008. Other such exceptions map to -300000.
            if (null != e.getMessage() && e.getMessage().contains("Unexpected TLS version")) {
                // TLS版本不兼容
                return new UploadException(-300008, e.getMessage());
            }
            // 传入的参数有问题
            return new UploadException(-300000, e.getMessage());
        }

        if (e instanceof OutOfMemoryError) {
            e.printStackTrace();
            return new UploadException(-300012, e.getMessage());
        }

        if (e instanceof SecurityException) {
            e.printStackTrace();
            return new UploadException(-300013, e.getMessage());
        }

        if (e instanceof UnsatisfiedLinkError) {
            e.printStackTrace();
            return new UploadException(-300014, e.getMessage());
        }

        if (e instanceof NullPointerException) {
            e.printStackTrace();
            return new UploadException(-300015, e.getMessage());
        }


        if (e instanceof JSONException) {
            e.printStackTrace();
            // 解析结果失败
            return new UploadException(-300017, e.getMessage());
        }

        if (e instanceof SSLException) {
            e.printStackTrace();
            return new UploadException(-300003, e.getMessage());
        }

        if (e instanceof SocketTimeoutException) {
            e.printStackTrace();
            return new UploadException(-300004, e.getMessage());
        }

        if (e instanceof ConnectException) {
            e.printStackTrace();
            return new UploadException(-300005, e.getMessage());
        }

        if (e instanceof InterruptedIOException) {
            e.printStackTrace();
            return new UploadException(-300006, e.getMessage());
        }

        if (e instanceof NoRouteToHostException) {
            e.printStackTrace();
            return new UploadException(-300024, e.getMessage());
        }

        if (e instanceof UnknownHostException) {
            e.printStackTrace();
            // 域名解析失败
            return new UploadException(-300007, e.getMessage());
        }

        if (e instanceof NetworkChangedException) {
            e.printStackTrace();
            // 在传送过程中网络发生变化
            return new UploadException(-300025, e.getMessage());
        }

        if (e instanceof InternetDisconnectedException) {
            e.printStackTrace();
            // 无连接
            return new UploadException(-300026, e.getMessage());
        }

        if (e instanceof ProxyException) {
            e.printStackTrace();
            // 代理异常
            return new UploadException(-300027, e.getMessage());
        }

        if (e instanceof EmptyResponseException) {
            e.printStackTrace();
            return new UploadException(-300028, e.getMessage());
        }

        if (e instanceof SpdyProtocolException) {
            e.printStackTrace();
            //spdy协议问题
            return new UploadException(-300029, e.getMessage());
        }

        if (e instanceof FileNotFoundException) {
            e.printStackTrace();
            // 读取文件失败
            return new UploadException(-300009, e.getMessage());
        }

        if (e instanceof IOException) {
            e.printStackTrace();

            // An IOException with a cause maps to -300030, and its message gets the one-line stack
            // trace appended. Without a cause, or when the trace is empty, it maps to -300010 with
            // the plain message.
            String message = e.getMessage();
            String stackTraceString = null;
            if (e.getCause() != null) {
                stackTraceString = stackTraceToString(e);
            }

            if ((stackTraceString != null) && (stackTraceString.length() != 0)) {
                String postMessage = message + " stacktrace:" + stackTraceString;
                return new UploadException(-300030, postMessage);
            } else {
                // IO异常
                return new UploadException(-300010, message);
            }
        }

        e.printStackTrace();

        // Matches the message case-insensitively. Anything not matched above ends as -300000 with
        // its message.
        if ("jni error".equalsIgnoreCase(e.getMessage())) {
            //jni error
            return new UploadException(-300016, e.getMessage());
        }

        return new UploadException(-300000, e.getMessage());
    }

    /**
     * createBody can be called more than once on the same provider, because a token refresh
     * resends the request. release(false) frees only the resources of one attempt, and
     * release(true) also drops references. Callers call release(true) in a finally block after the
     * last attempt.
     */
    static interface BodyProvider {
        RequestBody createBody() throws UploadException;

        void release(boolean isRelease);
    }

    /**
     * Checks run in this order: builder, context, scope, at least one file, file type. The final
     * step marks the builder executed, so a second call with the same builder throws -300023.
     */
    private static void validateBuilder(UploadRequestBuilder builder) throws UploadException {
        if (builder == null) {
            throw UploadConstants.ERROR_BUILDER_NULL;
        }
        if (builder.getContext() == null) {
            throw UploadConstants.ERROR_CONTEXT_NULL;
        }
        if (builder.getScope() == null) {
            throw UploadConstants.ERROR_SCOPE_NULL;
        }
        // Either a single file or a non-empty files list passes. Which of the two is allowed for a
        // given method is checked by the caller.
        if (null == builder.getFile() && (null == builder.getFiles() || builder.getFiles().size() == 0)) {
            throw UploadConstants.ERROR_FILE_NULL;
        }
        if (builder.getFileType2() == null) {
            throw UploadConstants.ERROR_FILE_TYPE_NULL;
        }
        if (builder.isExecuted()) {
            throw new UploadException(-300023, "已经执行过，无法重复消费WDUploadBuilder");
        } else {
            builder.setExecuted(true);
        }
    }

    /**
     * Prints the whole trace of the given throwable, including its causes, and replaces tabs,
     * newlines and carriage returns with "|" so it fits on one line. If printing fails, the plain
     * message is returned.
     */
    private static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        Throwable rootCause = throwable;
        while (rootCause.getCause() != null) {
            rootCause = rootCause.getCause();
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            pw.flush();
            String stackTrace = sw.toString();
            stackTrace = stackTrace.replaceAll("[\t\n\r]", "|");
            return stackTrace;
        } catch (Exception e) {
            e.printStackTrace();
            return throwable.getMessage();
        }
    }

    /**
     * Builds the one-request form: credentials (null ones sent as empty strings), the file's md5
     * when available, a signed token for DOC, the builder's extra parameters for VIDEO, then the
     * file part and the unadjust and prv flags.
     */
    static class DirectBody implements BodyProvider {

        private UploadRequestBuilder builder;
        private String url;

        DirectBody(UploadRequestBuilder builder, String url) {
            this.builder = builder;
            this.url = url;
        }

        @Override
        public RequestBody createBody() throws UploadException {
            String userId = builder.getUserId();
            String duid = builder.getDuid();
            String token = builder.getToken();
            String unAdjust = String.valueOf(builder.isUnAdjust());
            String prv = String.valueOf(builder.isPrivateOnly());
            // The md5 is computed on builder.getFile(), which is the transformed file at this
            // point. A null md5 omits the part, and the DOC sign is built from that same value.
            String md5 = WDUploadHelper.md5OfFile(builder.getFile());
            UploadFileType fileType = builder.getFileType2();
            if (builder.isDebug()) {
                Log.w(TAG, "tag:" + builder.getRequestId());
                Log.w(TAG, "url:" + url);
                Log.w(TAG, "userId:" + userId);
                Log.w(TAG, "duid:" + duid);
                // A non-empty token is logged as "***". A null or empty token is logged as it is.
                Log.w(TAG, "token:" + (TextUtils.isEmpty(token) ? token : "***"));
                Log.w(TAG, "unAdjust:" + unAdjust);
                Log.w(TAG, "private:" + prv);
                Log.w(TAG, "fileMD5:" + md5);
                Log.w(TAG, "file path:" + builder.getFile());
                Log.w(TAG, "file exists:" + builder.getFile().exists());
                Log.w(TAG, "file type:" + fileType);
            }
            Multipart multipart = Multipart.newMultipart();
            multipart.setType("multipart/form-data");
            multipart.addPart(builder.getHttpClient2().createPart("userId", userId == null ? "" : userId));
            multipart.addPart(builder.getHttpClient2().createPart("duid", duid == null ? "" : duid));
            multipart.addPart(builder.getHttpClient2().createPart("token", token == null ? "" : token));
            if (md5 != null) {
                multipart.addPart(builder.getHttpClient2().createPart("md5", md5));
            }
            if (fileType == UploadFileType.DOC) {
                String sign = WDUploadHelper.buildSignedToken(md5);
                if (builder.isDebug()) {
                    Log.w(TAG, "sign:" + sign);
                }
                multipart.addPart(builder.getHttpClient2().createPart("sign", sign == null ? "" : sign));
            }
            if (fileType == UploadFileType.VIDEO) {
                Map<String, String> extras = builder.getExtraParams();
                if (extras != null && extras.size() > 0) {
                    Set<String> extraKeys = extras.keySet();
                    for (String extraKey : extraKeys) {
                        if (extraKey == null || extraKey.length() <= 0) {
                            continue;
                        }
                        String extraValue = extras.get(extraKey);
                        multipart.addPart(builder.getHttpClient2().createPart(extraKey, extraValue == null ? "" : extraValue));
                    }
                }
            }
            multipart.addPart(builder.getHttpClient2().createPart("file", builder.getFile().getName(), builder.getHttpClient2().createRequestBody(fileType.getFileType() + "/*", builder.getFile()))).addPart(builder.getHttpClient2().createPart("unadjust", unAdjust)).addPart(builder.getHttpClient2().createPart("prv", prv));
            RequestBody body = builder.getHttpClient2().createRequestBody(multipart);
            // 处理进度条
            if (builder.getProgressListener() != null) {
                // During a builder retry only 100 percent progress is forwarded, so earlier
                // attempts' progress is not reported again.
                boolean finalOnly = builder.isRetrying();
                body.withProgress(new UploadProgressCallback(builder, finalOnly));
            }
            return body;
        }

        @Override
        public void release(boolean isRelease) {
            // release(false) changes nothing here because this body holds no open resources.
            if (isRelease) {
                url = null;
                builder = null;
            }
        }

        /**
         * Receives byte progress from the HTTP body and forwards it to the builder. After call()
         * clears the builder reference, later progress events are dropped.
         */
        static class UploadProgressCallback implements Callback2, melrelor.progress.ProgressListener {

            private UploadRequestBuilder builder;
            private boolean finalOnly = false;

            UploadProgressCallback(UploadRequestBuilder builder, boolean finalOnly) {
                this.builder = builder;
                this.finalOnly = finalOnly;
            }

            @Override
            public void onProgressChanged(long bytes, long totalBytes, float percent) {
                UploadRequestBuilder requestBuilder = builder;
                if (null == requestBuilder) {
                    return;
                }
                // Percentages above 1 are clamped before the finalOnly check, so 1 is the value
                // the retry mode waits for.
                if (percent >= 1.0F) {
                    percent = 1.0F;
                }
                // 重试时只回调完成进度
                if (finalOnly) {
                    if (percent >= 1.0F) {
                        requestBuilder.dispatchProgress(bytes, totalBytes, percent);
                    }
                } else {
                    requestBuilder.dispatchProgress(bytes, totalBytes, percent);
                }
            }

            @Override
            public void call() {
                this.builder = null;
            }
        }
    }

    /**
     * Runs uploadVideo off the caller's thread and reports through the builder built in
     * uploadVideoAsync. Finish is always dispatched, and the references are cleared afterwards, so
     * each task instance runs once.
     */
    static class VideoUploadTask implements Runnable {

        private UploadRequestBuilder builder;
        private String videoId;

        VideoUploadTask(UploadRequestBuilder builder, String videoId) {
            this.builder = builder;
            this.videoId = videoId;
        }

        @Override
        public void run() {
            try {
                UploadResult uploadResult = uploadVideo(builder.getContext(), builder.getScope(), videoId);
                builder.dispatchSuccess(uploadResult);
            } catch (UploadException e) {
                e.printStackTrace();
                builder.dispatchError(e);
            } finally {
                builder.dispatchFinish();
                videoId = null;
                builder = null;
            }
        }
    }

    /**
     * Runs one uploadSync and reports success or error through the builder. For -300021 the error
     * is dispatched and then a RuntimeException is thrown. The finally block still dispatches
     * finish before that exception leaves run().
     */
    static class SingleUploadTask implements Runnable {

        private UploadRequestBuilder builder;

        SingleUploadTask(UploadRequestBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            try {
                if (null != builder) {
                    builder.setBatch(false);
                }
                UploadResult uploadResult = uploadSync(builder);
                builder.dispatchSuccess(uploadResult);
            } catch (UploadException e) {
                e.printStackTrace();
                builder.dispatchError(e);
                if (e.getCode() == -300021) {
                    // 参数设置错误，显示声明
                    throw new RuntimeException("参数错误:" + e.getMessage());
                }
            } finally {
                builder.dispatchFinish();
                builder = null;
            }
        }
    }

    /**
     * Marks the builder as batch and turns off per-file sync callbacks, so only batch results
     * reach the caller from this task. For -300022 the batch error is dispatched and a
     * RuntimeException follows after batch finish.
     */
    static class BatchUploadTask implements Runnable {

        private UploadRequestBuilder builder;

        BatchUploadTask(UploadRequestBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            try {
                if (null != builder) {
                    builder.setBatch(true);
                    builder.setCallbackWhenSync(false);
                }
                Map<File, UploadResult> uploadResults = uploadBatchSync(builder);
                builder.dispatchBatchSuccess(uploadResults);
            } catch (UploadException e) {
                e.printStackTrace();
                builder.dispatchBatchError(e.getCurrentFile(), e);
                if (e.getCode() == -300022) {
                    // 参数设置错误，显示声明
                    throw new RuntimeException("参数错误:" + e.getMessage());
                }
            } finally {
                builder.dispatchBatchFinish();
                builder = null;
            }
        }
    }

    /**
     * Builds the form for one chunk and maps that chunk's byte range of the file read-only as the
     * part content. The file, channel and buffer are kept in fields so release can unmap and close
     * them after each attempt.
     */
    static class ChunkBody implements BodyProvider {

        private UploadRequestBuilder builder;
        private String url;
        private Chunk chunk;
        private RandomAccessFile file = null;
        private FileChannel channel = null;
        private MappedByteBuffer buffer = null;

        ChunkBody(UploadRequestBuilder builder, String url, Chunk chunk) {
            this.builder = builder;
            this.url = url;
            this.chunk = chunk;
        }

        @Override
        public RequestBody createBody() throws UploadException {
            String userId = builder.getUserId();
            String duid = builder.getDuid();
            String token = builder.getToken();
            // The md5 covers only the chunk's range, unlike FinishPartBody, which hashes the whole
            // file.
            String md5 = WDUploadHelper.md5OfChunk(builder.getFile(), chunk);
            if (builder.isDebug()) {
                Log.w(TAG, "tag:" + builder.getRequestId());
                Log.w(TAG, "url:" + url);
                Log.w(TAG, "userId:" + userId);
                Log.w(TAG, "duid:" + duid);
                Log.w(TAG, "token:" + (TextUtils.isEmpty(token) ? token : "***"));
                Log.w(TAG, "chunkMD5:" + md5);
                Log.w(TAG, "chunk:" + chunk);
            }
            Multipart multipart = Multipart.newMultipart();
            multipart.setType("multipart/form-data");
            multipart.addPart(builder.getHttpClient2().createPart("userId", userId == null ? "" : userId))
                    .addPart(builder.getHttpClient2().createPart("duid", duid == null ? "" : duid))
                    .addPart(builder.getHttpClient2().createPart("token", token == null ? "" : token))
                    .addPart(builder.getHttpClient2().createPart("uploadId", chunk.uploadId))
                    .addPart(builder.getHttpClient2().createPart("partId", String.valueOf(chunk.index)));
            if (chunk.key != null && chunk.key.length() > 0) {
                multipart.addPart(builder.getHttpClient2().createPart("key", chunk.key));
            }
            if (md5 != null) {
                multipart.addPart(builder.getHttpClient2().createPart("md5", md5));
            }
            // 映射分片对应的文件区域
            try {
                file = new RandomAccessFile(builder.getFile(), "r");
                channel = file.getChannel();
                // Maps chunkSize bytes starting at fromOffset. For the last chunk of the
                // 5,000,000-byte example, that is 805,696 bytes from offset 4,194,304.
                buffer = channel.map(FileChannel.MapMode.READ_ONLY, chunk.fromOffset, chunk.chunkSize);
                multipart.addPart(builder.getHttpClient2().createPart("part", builder.getFile().getName(), builder.getHttpClient2().createRequestBody("application/octet-stream", buffer)));
                return builder.getHttpClient2().createRequestBody(multipart);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new UploadException(-300009, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                throw new UploadException(-300011, e.getMessage());
            }
        }

        /**
         * Unmaps the buffer, then closes the channel and the file, on every call. References to
         * builder, url and chunk are cleared only when isRelease is true, so createBody can map
         * the chunk again after a release(false).
         */
        @Override
        public void release(boolean isRelease) {
            if (buffer != null) {
                WDUploadHelper.unmapBuffer(buffer);
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (isRelease) {
                url = null;
                builder = null;
                chunk = null;
            }
        }
    }

    /**
     * Builds the form that completes a multipart upload: credentials, upload id, part list and
     * whole-file md5. Non-video files send the unadjust and prv flags, while video sends the key
     * and extra parameters instead.
     */
    static class FinishPartBody implements BodyProvider {

        private UploadRequestBuilder builder;
        private String url;
        private UploadResult uploadInitResult;

        private int count;

        FinishPartBody(UploadRequestBuilder builder, String url, UploadResult uploadInitResult, int count) {
            this.builder = builder;
            this.url = url;
            this.uploadInitResult = uploadInitResult;
            this.count = count;
        }

        @Override
        public RequestBody createBody() throws UploadException {
            String userId = builder.getUserId();
            String duid = builder.getDuid();
            String token = builder.getToken();
            StringBuilder builderNumber = new StringBuilder();
            // For count 3 this yields "1,2,3". For count 0 the list is empty.
            for (int i = 0; i < count; i++) {
                int n = i + 1;
                builderNumber.append(n);
                if (i != count - 1) {
                    builderNumber.append(",");
                }
            }
            String partList = builderNumber.toString();

            String md5 = WDUploadHelper.md5OfFile(builder.getFile());
            if (builder.isDebug()) {
                Log.w(TAG, "tag:" + builder.getRequestId());
                Log.w(TAG, "url:" + url);
                Log.w(TAG, "userId:" + userId);
                Log.w(TAG, "duid:" + duid);
                Log.w(TAG, "token:" + (TextUtils.isEmpty(token) ? token : "***"));
                Log.w(TAG, "uploadId:" + uploadInitResult.getUploadId());
                Log.w(TAG, "videoKey:" + uploadInitResult.getKey());
                Log.w(TAG, "unadjust:" + String.valueOf(builder.isUnAdjust()));
                Log.w(TAG, "private:" + String.valueOf(builder.isPrivateOnly()));
                Log.w(TAG, "partList:" + partList);
                Log.w(TAG, "fileMD5:" + md5);
            }
            Multipart multipart = Multipart.newMultipart();
            multipart.setType("multipart/form-data");
            multipart.addPart(builder.getHttpClient2().createPart("userId", userId == null ? "" : userId));
            multipart.addPart(builder.getHttpClient2().createPart("duid", duid == null ? "" : duid));
            multipart.addPart(builder.getHttpClient2().createPart("token", token == null ? "" : token));
            multipart.addPart(builder.getHttpClient2().createPart("uploadId", uploadInitResult.getUploadId()));
            if (builder.getFileType2() != UploadFileType.VIDEO) {
                multipart.addPart(builder.getHttpClient2().createPart("unadjust", String.valueOf(builder.isUnAdjust())));
                multipart.addPart(builder.getHttpClient2().createPart("prv", String.valueOf(builder.isPrivateOnly())));
            } else {
                multipart.addPart(builder.getHttpClient2().createPart("key", uploadInitResult.getKey()));
            }
            multipart.addPart(builder.getHttpClient2().createPart("partList", partList));
            if (md5 != null) {
                multipart.addPart(builder.getHttpClient2().createPart("md5", md5));
            }
            if (builder.getFileType2() == UploadFileType.VIDEO) {
                Map<String, String> extras = builder.getExtraParams();
                if (extras != null && extras.size() > 0) {
                    Set<String> extraKeys = extras.keySet();
                    for (String extraKey : extraKeys) {
                        if (extraKey == null || extraKey.length() <= 0) {
                            continue;
                        }
                        String extraValue = extras.get(extraKey);
                        multipart.addPart(builder.getHttpClient2().createPart(extraKey, extraValue == null ? "" : extraValue));
                    }
                }
            }
            return builder.getHttpClient2().createRequestBody(multipart);
        }

        @Override
        public void release(boolean isRelease) {
            if (isRelease) {
                url = null;
                uploadInitResult = null;
                builder = null;
            }
        }
    }

    /**
     * Builds the init form: credentials plus, for VIDEO only, the builder's extra parameters. No
     * file content is sent at this stage.
     */
    static class InitUploadBody implements BodyProvider {

        private UploadRequestBuilder builder;
        private String url;

        InitUploadBody(UploadRequestBuilder builder, String url) {
            this.builder = builder;
            this.url = url;
        }

        @Override
        public RequestBody createBody() throws UploadException {
            String userId = builder.getUserId();
            String duid = builder.getDuid();
            String token = builder.getToken();
            if (builder.isDebug()) {
                Log.w(TAG, "tag:" + builder.getRequestId());
                Log.w(TAG, "url:" + url);
                Log.w(TAG, "userId:" + userId);
                Log.w(TAG, "duid:" + duid);
                Log.w(TAG, "token:" + (TextUtils.isEmpty(token) ? token : "***"));
                Log.w(TAG, "file path:" + builder.getFile());
                Log.w(TAG, "file exists:" + builder.getFile().exists());
                Log.w(TAG, "file type:" + builder.getFileType2());
            }
            Multipart multipart = Multipart.newMultipart();
            multipart.setType("multipart/form-data");
            multipart.addPart(builder.getHttpClient2().createPart("userId", userId == null ? "" : userId));
            multipart.addPart(builder.getHttpClient2().createPart("duid", duid == null ? "" : duid));
            multipart.addPart(builder.getHttpClient2().createPart("token", token == null ? "" : token));
            if (builder.getFileType2() == UploadFileType.VIDEO) {
                Map<String, String> extras = builder.getExtraParams();
                if (extras != null && extras.size() > 0) {
                    Set<String> extraKeys = extras.keySet();
                    for (String extraKey : extraKeys) {
                        if (extraKey == null || extraKey.length() <= 0) {
                            continue;
                        }
                        String extraValue = extras.get(extraKey);
                        multipart.addPart(builder.getHttpClient2().createPart(extraKey, extraValue == null ? "" : extraValue));
                    }
                }
            }
            return builder.getHttpClient2().createRequestBody(multipart);
        }

        @Override
        public void release(boolean isRelease) {
            if (isRelease) {
                url = null;
                builder = null;
            }
        }
    }

    /**
     * Adapts a BaseUploadCallback to WDUploadCallback by dropping the File argument. onFinish
     * clears the listener, so any event after finish is ignored.
     */
    static class ListenerCallback implements WDUploadCallback {

        private BaseUploadCallback listener;

        ListenerCallback(BaseUploadCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(File input, UploadResult uploadResult) {
            if (null != listener) {
                listener.onSuccess(uploadResult);
            }
        }

        @Override
        public void onError(File input, UploadException e) {
            if (null != listener) {
                listener.onError(e);
            }
        }

        @Override
        public void onFinish(File input) {
            if (null != listener) {
                listener.onFinish();
            }
            listener = null;
        }
    }

    /**
     * Copies the parameters into a new map, so a null map becomes empty arguments. The event is
     * sent with TAG as page, the event name as arg1, and event id 3220.
     */
    public static void trackEvent(String event, Map<String, Object> params) {
        Map<String, Object> newParams = new HashMap<>();
        if (params != null) {
            newParams.putAll(params);
        }
        WDUT.trackEvent(UTEventInfo.newBuilder().setPage(TAG).setArg1(event).setArgs(newParams).setEventId(3220).build());
    }

    /**
     * Uploads one chunk with retries on an executor thread. On final failure it stores the
     * exception on the chunk and sets chunk success false on the builder. The latch is counted
     * down in finally, so the waiting uploadChunked thread is released even if run() throws.
     */
    static class ChunkUploadTask implements Runnable {

        private UploadRequestBuilder builder;
        private Chunk chunk;
        private CountDownLatch countDownLatch;

        ChunkUploadTask(UploadRequestBuilder builder, Chunk chunk, CountDownLatch countDownLatch) {
            this.builder = builder;
            this.chunk = chunk;
            this.countDownLatch = countDownLatch;
        }

        @Override
        public void run() {
            try {
                final int MAX_RETRY = 3;
                int uploadNumAttempts = 0;
                UploadException uploadException = null;
                UploadResult uploadResult = null;
                boolean isUploadSuccessful = false;
                // chunk.retryCount limits the attempts to three, the same value as
                // Chunk.MAX_RETRY. Cancellation stops further attempts. If the builder is already
                // cancelled, no attempt runs and the chunk stays IDLE.
                while (chunk.retryCount < MAX_RETRY && !isUploadSuccessful && !builder.isCancelled()) {
                    try {
                        uploadResult = uploadChunk(builder, chunk);
                        chunk.uploadResult = uploadResult;
                        if (builder.isDebug()) {
                            Log.w(TAG, "uploadPartResult:" + uploadResult);
                        }
                        uploadException = null;
                        isUploadSuccessful = true;
                    } catch (UploadException e) {
                        uploadException = e;
                        isUploadSuccessful = false;
                    }
                    if (builder.isDebug()) {
                        Log.w(TAG, "isUploadSuccessful:" + isUploadSuccessful);
                        Log.w(TAG, "uploadNumAttempts:" + uploadNumAttempts);
                    }
                    chunk.retryCount++;
                    uploadNumAttempts++;
                }
                if (!isUploadSuccessful && null != uploadException) {
                    chunk.uploadException = uploadException;
                    if (builder.isDebug()) {
                        Log.w(TAG, "uploadPartException:" + uploadException);
                    }
                    builder.setChunkSuccess(false);
                }
            } finally {
                countDownLatch.countDown();
                chunk = null;
                builder = null;
                countDownLatch = null;
            }
        }
    }

    /**
     * Mutable record for one part of a chunked upload. index is 1-based and both offsets are
     * inclusive. status and the result fields are written by worker threads and read by
     * uploadChunked after the latch wait, which orders the writes before the read.
     */
    static class Chunk {
        enum Status {
            IDLE,
            UPLOADING,
            SUCCESS,
            FAILURE
        }

        static final int MAX_RETRY = 3;
        int index;
        String uploadId;
        String key;
        boolean isLastChunk;
        long fromOffset;
        long toOffset;
        long chunkSize;
        long totalSize;
        int totalCount;
        Status status = Status.IDLE;
        UploadResult uploadResult;
        UploadException uploadException;
        int retryCount = 0;
        ProgressSink progressProvider;

        @Override
        public String toString() {
            return "Chunk{" +
                    "index=" + index +
                    ", uploadId='" + uploadId + '\'' +
                    ", key='" + key + '\'' +
                    ", isLastChunk=" + isLastChunk +
                    ", fromOffset=" + fromOffset +
                    ", toOffset=" + toOffset +
                    ", chunkSize=" + chunkSize +
                    ", totalSize=" + totalSize +
                    ", totalCount=" + totalCount +
                    ", status=" + status +
                    ", uploadResult=" + uploadResult +
                    ", uploadException=" + uploadException +
                    ", retryCount=" + retryCount +
                    ", progressProvider=" + progressProvider +
                    '}';
        }
    }

    /**
     * Running byte counter that receives finished work and is read back to compute progress.
     */
    interface ProgressSink {
        long getBytes();

        void addBytes(long bytes);

        void subtractBytes(long bytes);
    }

    /**
     * Synchronized because all ChunkUploadTask threads of one upload add to the same instance
     * while the finally block in uploadChunk reads it.
     */
    static class ChunkProgressCounter implements ProgressSink {
        long bytes = 0L;

        @Override
        public synchronized long getBytes() {
            return bytes;
        }

        @Override
        public synchronized void addBytes(long bytes) {
            this.bytes += bytes;
        }

        @Override
        public synchronized void subtractBytes(long bytes) {
            this.bytes -= bytes;
        }
    }

    /**
     * Not synchronized, because only the single loop in uploadBatchSync uses it.
     */
    private static class BatchProgressCounter implements ProgressSink {

        private long bytes = 0L;

        @Override
        public long getBytes() {
            return bytes;
        }

        @Override
        public void addBytes(long bytes) {
            this.bytes += bytes;
        }

        @Override
        public void subtractBytes(long bytes) {
            this.bytes -= bytes;
        }
    }


}
