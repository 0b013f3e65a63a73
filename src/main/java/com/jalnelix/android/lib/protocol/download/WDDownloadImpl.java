/*
 * Downloads HTTP resources to local files in three ways, each with a blocking and a callback-based
 * entry point: a single plain request, parallel byte-range requests, and resume from a partial
 * temp file. Every entry point first passes the target through resolveDownloadFile, and an
 * optional MD5 is checked against fileMd5 of the finished file. The multi-range and resume paths
 * take an exclusive lock on a sibling "<name>.lock" file before writing, and all of them dispatch
 * callback results through the main thread when the callback implements WDUIThread. The resume
 * path keeps partial bytes in a temp file beside the target, named by md5Hex of the URL, and asks
 * for the rest with a Range header. Two instance fields are shared by every call: the HttpClient,
 * which the use*Client methods can swap, and resumeEnabled, which makes the accept-ranges checks
 * mandatory.
 */
package com.jalnelix.android.lib.protocol.download;

import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.widget.Toast;

import com.fenvolin.util.FilePathUtil;
import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.ResponseBody;
import com.jalnelix.android.lib.client.core.async.Callback;
import com.jalnelix.android.lib.client.core.async.DownloadCallback;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.client.core.cancellable.CancellableTask;
import com.jalnelix.android.lib.client.core.progress.ProgressListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * Holds one HttpClient and one resume flag, and both are read when each step runs rather than
 * captured per download. A switch made while an async download is in flight can therefore reach
 * its later steps, such as the range requests that downloadRanges starts after the HEAD response
 * arrives.
 */
class WDDownloadImpl {

    /**
     * Used only for the debug-build log written by resolveDownloadFile.
     */
    private static final String LOG_TAG = "WDDownloadImpl";

    /**
     * Every network call in this class goes through this client. The instance initializer sets it
     * and useCronetClient, useOkHttpClient and useHttpUrlConnectionClient replace it.
     */
    private HttpClient httpClient;

    /**
     * Off by default. When set, downloadRanges and requestContentLength demand an "accept-ranges:
     * bytes" header from the HEAD response. The resume methods pick their branch from the temp
     * file alone, whatever this flag holds.
     */
    private boolean resumeEnabled = false;

    {
        // The instance initializer runs before any constructor body. Any Throwable from the first
        // factory, Errors included, makes it fall back to the second factory. A failure there is
        // not caught, so construction itself fails.
        try {
            httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.cronet.CronetClientFactory", null).getHttpClient();
        } catch (Throwable error) {
            httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory", null).getHttpClient();
        }
    }

    /**
     * 设置是否开启断点传续传
     *
     * @param flag true:开启,false:关闭
     */
    public void setResumeEnabled(boolean flag) {
        // Changes only the accept-ranges checks in downloadRanges and requestContentLength. It
        // does not choose between full and resumed downloads.
        this.resumeEnabled = flag;
    }

    /**
     * 使用Cronet网络通道
     */
    public void useCronetClient() {
        // Unlike the initializer, a failure here only prints the stack trace and leaves the
        // current client in place, so the caller gets no sign that the switch did not happen.
        try {
            httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.cronet.CronetClientFactory", null).getHttpClient();
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * 使用OkHttp网络通道
     */
    public void useOkHttpClient() {
        try {
            // Same failure handling as useCronetClient: on error the previous client stays active.
            httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory", null).getHttpClient();
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * 使用HttpURLConnection网络通道
     */
    public void useHttpUrlConnectionClient() {
        try {
            // Same failure handling as useCronetClient: on error the previous client stays active.
            httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory", null).getHttpClient();
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /************************************************************************
     ***************************单文件下载同步方法****************************
     ************************************************************************/

    /**
     * 单文件同步下载
     *
     * @param tag  业务层面上的唯一id
     * @param file 目标文件
     */
    public boolean downloadSync(String tag, File file) throws Throwable {
        // The tag is passed as both tag and URL, so in this overload the tag string must itself be
        // the download address.
        return downloadSync(tag, tag, file, (String) null);
    }

    /**
     * 单文件同步下载
     *
     * @param tag  业务层面上的唯一id
     * @param file 目标文件
     */
    public boolean downloadSync(String tag, File file, String md5) throws Throwable {
        return downloadSync(tag, tag, file, md5);
    }

    /**
     * 单文件同步下载
     *
     * @param tag  业务层面上的唯一id
     * @param url  需要下载的文件
     * @param file 目标文件
     */
    public boolean downloadSync(String tag, String url, File file) throws Throwable {
        return downloadSync(tag, url, file, (String) null);
    }

    /**
     * 单文件同步下载
     *
     * @param tag  业务层面上的唯一id
     * @param url  需要下载的文件
     * @param file 目标文件
     */
    public boolean downloadSync(String tag, String url, File file, String md5) throws Throwable {
        // On Android Q and above the file may be replaced by one with the same name in the app's
        // private Downloads directory. This boolean-returning method does not report the new path,
        // so a caller that reads the file afterwards must apply the same rule.
        file = resolveDownloadFile(file);
        // Only a true result leads to the MD5 check. A false result is returned unchanged, without
        // deleting anything.
        boolean success = httpClient.easyDownloadFile(tag, url, file);
        if (success) {
            // A null or empty md5 skips verification. fileMd5 returns lowercase hex or null on a
            // read error. equalsIgnoreCase accepts an uppercase expected value, and a null digest
            // counts as a mismatch, so an unreadable file is deleted and reported as corrupt.
            if (md5 != null && md5.length() > 0) {
                String md5File = fileMd5(file);
                if (!md5.equalsIgnoreCase(md5File)) {
                    // The delete is tried a second time, but its result is not checked. The
                    // IOException is thrown whether or not the file is gone.
                    if (!file.delete()) {
                        file.delete();
                    }
                    throw new IOException("目标文件存在，但文件md5校验失败(单文件同步)");
                }
            }
        }
        return success;
    }


    /************************************************************************
     ***************************单文件下载异步方法****************************
     ************************************************************************/

    /**
     * 异步单文件下载
     *
     * @param tag      业务层面上的唯一id
     * @param file     目标文件
     * @param callback 回调
     */
    public Cancellable downloadAsync(String tag, File file, WDSingleDownloadCallback callback) {
        // The tag is used as the URL too, with no MD5 check.
        return downloadAsync(tag, tag, file, null, callback);
    }


    /**
     * 异步单文件下载
     *
     * @param tag      业务层面上的唯一id
     * @param file     目标文件
     * @param callback 回调
     */
    public Cancellable downloadAsync(String tag, File file, String md5, WDSingleDownloadCallback callback) {
        return downloadAsync(tag, tag, file, md5, callback);
    }

    /**
     * 异步单文件下载
     *
     * @param tag      业务层面上的唯一id
     * @param url      需要下载的文件
     * @param file     目标文件
     * @param callback 回调
     */
    public Cancellable downloadAsync(String tag, String url, File file, WDSingleDownloadCallback callback) {
        return downloadAsync(tag, url, file, null, callback);
    }

    /**
     * 异步单文件下载
     *
     * @param tag      业务层面上的唯一id
     * @param url      需要下载的文件
     * @param file     目标文件
     * @param callback 回调
     */
    public Cancellable downloadAsync(final String tag, String url, File file, String md5, final WDSingleDownloadCallback callback) {
        // A null URL fails at once with IllegalArgumentException, before the target is resolved or
        // any request is made.
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        file = resolveDownloadFile(file);
        // The inner callback is always passed, so the md5 check in onSuccess runs even when no
        // callback is given.
        DownloadCallback innerCallback = new DownloadCallback() {

            @Override
            public void onSuccess(Response response, File file) {
                // The size passed to onSuccess comes from the response body's contentLength, not
                // from the file on disk.
                final long contentLength = response.getBody().contentLength();
                // The md5 parameter is captured from the enclosing method, so the check runs on
                // whatever thread the client delivers onSuccess on.
                if (md5 != null && md5.length() > 0) {
                    String md5File = fileMd5(file);
                    if (!md5.equalsIgnoreCase(md5File)) {
                        if (!file.delete()) {
                            file.delete();
                        }
                        // A mismatch is sent through this same inner onFail, so the caller's
                        // callback gets a failure with the usual thread dispatch and never sees
                        // onSuccess for this download.
                        onFail(new IOException("目标文件存在，但文件md5校验失败(单文件异步)"));
                        return;
                    }
                }

                if (callback != null) {
                    // Dispatch rule used throughout this class: a WDUIThread callback is invoked
                    // directly when the current thread is the main looper's thread and posted
                    // through MainThreadRunner otherwise. Any other callback runs on whatever
                    // thread delivered the event.
                    if (callback instanceof WDUIThread) {
                        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                            callback.onSuccess(file, contentLength);
                        } else {
                            MainThreadRunner.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(file, contentLength);
                                }
                            });
                        }
                    } else {
                        callback.onSuccess(file, contentLength);
                    }
                }
            }

            @Override
            public void onFail(final Throwable error) {
                if (callback != null) {
                    if (callback instanceof WDUIThread) {
                        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                            callback.onFail(error);
                        } else {
                            MainThreadRunner.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(error);
                                }
                            });
                        }
                    } else {
                        callback.onFail(error);
                    }
                }
            }

            @Override
            public void onDownloadProgress(final long currentSize, final long totalSize, final float progress, final long speed) {
                if (callback != null) {
                    if (callback instanceof WDUIThread) {
                        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                            callback.onDownloadProgress(currentSize, totalSize, progress, speed);
                        } else {
                            MainThreadRunner.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloadProgress(currentSize, totalSize, progress, speed);
                                }
                            });
                        }
                    } else {
                        callback.onDownloadProgress(currentSize, totalSize, progress, speed);
                    }
                }

            }
        };
        // The Cancellable comes straight from the client, so what cancelling stops depends on
        // easyDownloadFileAsync.
        return httpClient.easyDownloadFileAsync(tag, url, file, innerCallback);
    }

    /************************************************************************
     ***************************多线程下载同步方法****************************
     ************************************************************************/

    /**
     * 多线程同步下载(默认4线程并发下载)
     *
     * @param tag      业务层面上的唯一id
     * @param file     目标文件
     * @param callback 回调
     */
    public void downloadMultiThread(String tag, File file, WDMultiDownloadCallback callback) {
        // Uses the default of 4 parallel ranges and treats the tag as the URL.
        downloadMultiThread(tag, tag, 4, file, null, callback);
    }


    /**
     * 多线程同步下载(默认4线程并发下载)
     *
     * @param tag      业务层面上的唯一id
     * @param file     目标文件
     * @param callback 回调
     */
    public void downloadMultiThread(String tag, File file, String md5, WDMultiDownloadCallback callback) {
        downloadMultiThread(tag, tag, 4, file, md5, callback);
    }

    /**
     * @param tag         业务层面上的唯一id
     * @param threadCount 并发条数
     * @param file        目标文件
     * @param callback    回调
     */
    public void downloadMultiThread(String tag, int threadCount, File file, WDMultiDownloadCallback callback) {
        downloadMultiThread(tag, tag, threadCount, file, null, callback);
    }


    /**
     * @param tag         业务层面上的唯一id
     * @param threadCount 并发条数
     * @param file        目标文件
     * @param callback    回调
     */
    public void downloadMultiThread(String tag, int threadCount, File file, String md5, WDMultiDownloadCallback callback) {
        downloadMultiThread(tag, tag, threadCount, file, md5, callback);
    }

    /**
     * 多线程同步下载(默认4线程并发下载)
     *
     * @param tag      业务层面上的唯一id
     * @param url      需要下载的文件
     * @param file     目标文件
     * @param callback 回调
     */
    public void downloadMultiThread(String tag, String url, File file, WDMultiDownloadCallback callback) {
        downloadMultiThread(tag, url, 4, file, null, callback);
    }

    /**
     * 多线程同步下载(默认4线程并发下载)
     *
     * @param tag      业务层面上的唯一id
     * @param url      需要下载的文件
     * @param file     目标文件
     * @param callback 回调
     */
    public void downloadMultiThread(String tag, String url, File file, String md5, WDMultiDownloadCallback callback) {
        downloadMultiThread(tag, url, 4, file, md5, callback);
    }

    /**
     * 多线程同步下载
     *
     * @param tag         业务层面上的唯一id
     * @param url         需要下载的文件
     * @param threadCount 并发条数
     * @param file        目标文件
     * @param callback    回调
     */
    public void downloadMultiThread(String tag, final String url, int threadCount, File file, WDMultiDownloadCallback callback) {
        downloadMultiThread(tag, url, threadCount, file, null, callback);
    }

    /**
     * 多线程同步下载
     *
     * @param tag         业务层面上的唯一id
     * @param url         需要下载的文件
     * @param threadCount 并发条数
     * @param file        目标文件
     * @param callback    回调
     */
    public void downloadMultiThread(String tag, final String url, int threadCount, File file, String md5, WDMultiDownloadCallback callback) {
        // Blocking flow: a HEAD request learns the size, then downloadRanges fetches the parts and
        // waits on this same thread until all of them report.
        file = resolveDownloadFile(file);
        //获取目标文件大小
        Request request = new Request(url);
        // HEAD asks only for headers, so the size and range support are learned without
        // transferring the body.
        request.setMethod("HEAD");
        //避免gzip网络压缩导致contentLength计算出错
        request.putHeader("Accept-Encoding", "identity");
        request.setTag(tag);
        Response response = null;
        try {
            response = httpClient.downloadFile(request);
            // Any status below 300 is handed to downloadRanges. A status of 300 or more closes the
            // response and throws, and the catch below turns that into onFail.
            if (response.getStatusCode() < 300) {
                // The tag is read back from the request, so it is the same value set above. This
                // call blocks until every part request has counted down the latch.
                downloadRanges(response, request.getTag(), url, threadCount, file, md5, callback);
            } else {
                int statusCode = response.getStatusCode();
                response.close();
                throw new RuntimeException("http code error:" + statusCode);
            }
        } catch (Throwable error) {
            // Every Throwable from the HEAD request, the status check or downloadRanges ends here
            // and reaches the callback as onFail. This method never throws to its caller.
            notifyMultiFailure(error, callback);
        }
    }

    /************************************************************************
     ***************************多线程下载异步方法****************************
     ************************************************************************/

    /**
     * @param tag      业务层面上的唯一id
     * @param file     目标文件
     * @param callback 回调
     */
    public Cancellable downloadMultiThreadAsync(String tag, File file, WDMultiDownloadCallback callback) {
        // Default of 4 parallel ranges, with the tag used as the URL.
        return downloadMultiThreadAsync(tag, tag, 4, file, null, callback);
    }

    /**
     * @param tag      业务层面上的唯一id
     * @param file     目标文件
     * @param callback 回调
     */
    public Cancellable downloadMultiThreadAsync(String tag, File file, String md5, WDMultiDownloadCallback callback) {
        return downloadMultiThreadAsync(tag, tag, 4, file, md5, callback);
    }

    /**
     * @param tag      业务层面上的唯一id
     * @param url      需要下载的文件
     * @param file     目标文件
     * @param callback 回调
     */
    public Cancellable downloadMultiThreadAsync(String tag, String url, File file, WDMultiDownloadCallback callback) {
        return downloadMultiThreadAsync(tag, url, 4, file, null, callback);
    }

    /**
     * @param tag      业务层面上的唯一id
     * @param url      需要下载的文件
     * @param file     目标文件
     * @param callback 回调
     */
    public Cancellable downloadMultiThreadAsync(String tag, String url, File file, String md5, WDMultiDownloadCallback callback) {
        return downloadMultiThreadAsync(tag, url, 4, file, md5, callback);
    }

    /**
     * @param tag         业务层面上的唯一id
     * @param threadCount 并发条数
     * @param file        目标文件
     * @param callback    回调
     */
    public Cancellable downloadMultiThreadAsync(String tag, int threadCount, File file, WDMultiDownloadCallback callback) {
        return downloadMultiThreadAsync(tag, tag, threadCount, file, null, callback);
    }

    /**
     * @param tag         业务层面上的唯一id
     * @param threadCount 并发条数
     * @param file        目标文件
     * @param callback    回调
     */
    public Cancellable downloadMultiThreadAsync(String tag, int threadCount, File file, String md5, WDMultiDownloadCallback callback) {
        return downloadMultiThreadAsync(tag, tag, threadCount, file, md5, callback);
    }


    /**
     * @param tag         业务层面上的唯一id
     * @param url         需要下载的文件
     * @param threadCount 并发条数
     * @param file        目标文件
     * @param callback    回调
     */
    public Cancellable downloadMultiThreadAsync(String tag, String url, int threadCount, File file, WDMultiDownloadCallback callback) {
        return downloadMultiThreadAsync(tag, url, threadCount, file, null, callback);
    }

    /**
     * @param tag         业务层面上的唯一id
     * @param url         需要下载的文件
     * @param threadCount 并发条数
     * @param file        目标文件
     * @param callback    回调
     */
    public Cancellable downloadMultiThreadAsync(String tag, final String url, final int threadCount, File file, String md5, final WDMultiDownloadCallback callback) {
        // Rejects a null URL synchronously, before anything is queued.
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        file = resolveDownloadFile(file);
        // A final copy is kept because the anonymous callback below cannot capture the reassigned
        // parameter.
        final File targetFile = file;
        //获取目标文件大小
        final Request request = new Request(url);
        request.setMethod("HEAD");
        request.setTag(tag);
        //避免gzip网络压缩导致contentLength计算出错
        request.putHeader("Accept-Encoding", "identity");
        // Only the HEAD request is asynchronous. downloadRanges then runs on the client's callback
        // thread and blocks that thread on its latch until all parts finish.
        Cancellable cancellable = httpClient.downloadFileAsync(request, new Callback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    // No status check is made here. downloadRanges reads the headers of whatever
                    // response arrived.
                    downloadRanges(response, request.getTag(), url, threadCount, targetFile, md5, callback);
                } catch (Exception err) {
                    // Exceptions thrown by downloadRanges, such as a lock that cannot be taken or
                    // a failed MD5 check, are routed into onFail and so on to notifyMultiFailure.
                    onFail(err);
                }
            }

            @Override
            public void onFail(Throwable error) {
                notifyMultiFailure(error, callback);
            }
        });
        // This Cancellable belongs to the HEAD request. The range requests are started later with
        // the same tag, so cancel2(tag) passes that tag to the client for them.
        return cancellable;
    }

    /**
     * Applies the class's main-thread dispatch rule to a failure and does nothing when callback is
     * null.
     */
    private void notifyMultiFailure(final Throwable error, final WDMultiDownloadCallback callback) {
        if (callback != null) {
            if (callback instanceof WDUIThread) {
                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                    callback.onFail(error);
                } else {
                    MainThreadRunner.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(error);
                        }
                    });
                }
            } else {
                callback.onFail(error);
            }
        }
    }

    /**
     * Blocking worker shared by both multi-range entry points. It closes the HEAD response and
     * takes the lock, then preallocates the target. It fires one range request per part and waits
     * for all of them, then verifies the file and reports. Failures found before the parts start
     * go to the callback and return. Failures after the wait, and the lock failure, are thrown to
     * the caller.
     */
    private void downloadRanges(Response response, final String tag, final String url, final int threadCount, final File targetFile, final String md5, final WDMultiDownloadCallback callback) throws Exception {
        //获取目标文件大小
        FileLock lock = null;
        FileOutputStream lockOutputStream = null;
        try {
            ResponseBody body = response.getBody();
            // The header is preferred. An unparsable value is ignored and leaves -1, so the body's
            // own contentLength is tried next.
            String contentLengthString = response.getHeader("content-length");
            long contentLength = -1;
            if (contentLengthString != null && contentLengthString.length() > 0) {
                try {
                    contentLength = Long.parseLong(contentLengthString);
                } catch (Exception err) {
                }
            }
            //header没有，从body里面拿
            if (contentLength == -1) {
                contentLength = body.contentLength();
            }
            // The HEAD response is closed before any file work, so no connection stays open while
            // the lock is contended or the file is allocated.
            if (response != null) {
                response.close();
            }

            // If neither source gave a size the ranges cannot be computed, so the call reports
            // failure and returns before taking the lock.
            if (contentLength == -1) {
                if (callback != null) {
                    if (callback instanceof WDUIThread) {
                        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                            callback.onFail(new IOException("can't get content-length."));
                        } else {
                            MainThreadRunner.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(new IOException("can't get content-length."));
                                }
                            });
                        }
                    } else {
                        callback.onFail(new IOException("can't get content-length."));
                    }
                }
                return;
            }

            try {
                // The parent directory must exist before the lock file can be created in it.
                // mkdirs is retried once and its result is not checked.
                File dirFile = targetFile.getParentFile();
                if (!dirFile.exists()) {
                    if (!dirFile.mkdirs() || !dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                }

                //文件锁
                File lockFile = new File(targetFile.getParentFile(), targetFile.getName() + ".lock");
                lockOutputStream = new FileOutputStream(lockFile);
                lock = lockOutputStream.getChannel().tryLock();
                // A null lock means another process holds it, handled like an overlap.
                if (lock == null) {
                    throw new OverlappingFileLockException();
                }
            } catch (OverlappingFileLockException err) {
                // Lock contention is thrown rather than sent to the callback, so it reaches the
                // caller's catch and notifyMultiFailure.
                throw new IOException("多线程下载当前文件被上锁，无法获取文件锁(多线程并发)");
            }

            //开启断点续传时检测分片支持性
            if (resumeEnabled) {
                String acceptRanges = response.getHeader("accept-ranges");
                if (acceptRanges == null || !acceptRanges.equalsIgnoreCase("bytes")) {
                    if (callback != null) {
                        if (callback instanceof WDUIThread) {
                            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                callback.onFail(new IOException("accept-ranges not support bytes"));
                            } else {
                                MainThreadRunner.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFail(new IOException("accept-ranges not support bytes"));
                                    }
                                });
                            }
                        } else {
                            callback.onFail(new IOException("accept-ranges not support bytes"));
                        }
                    }
                    return;
                }
            }

            try {
                //保存到目标文件
                if (targetFile.exists()) {
                    if (!targetFile.delete()) {
                        throw new IOException("delete exist file fail:" + targetFile.getParentFile());
                    }
                }
                File parentFile = targetFile.getParentFile();
                if (!parentFile.exists()) {
                    if (!parentFile.mkdirs() || !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                }
                // createNewFile is retried once and its result is not checked. The setLength call
                // below fails if the file still cannot be opened.
                if (!targetFile.exists()) {
                    if (!targetFile.createNewFile()) {
                        targetFile.createNewFile();
                    }
                }
            } catch (IOException err) {
                final IOException failure = err;
                if (callback != null) {
                    if (callback instanceof WDUIThread) {
                        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                            callback.onFail(failure);
                        } else {
                            MainThreadRunner.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(failure);
                                }
                            });
                        }
                    } else {
                        callback.onFail(failure);
                    }
                }
                return;
            }

            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(targetFile, "rw");
                // Preallocating to the full length lets each part write at its own offset in any
                // order. The handle is closed straight away, and this method keeps none of it for
                // the parts.
                raf.setLength(contentLength);
            } catch (IOException err) {
                final IOException failure = err;
                if (callback != null) {
                    if (callback instanceof WDUIThread) {
                        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                            callback.onFail(failure);
                        } else {
                            MainThreadRunner.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(failure);
                                }
                            });
                        }
                    } else {
                        callback.onFail(failure);
                    }
                }
                return;
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
            }

            //设置子线程段位置
            long parts = contentLength / threadCount;
            long leaf = contentLength % threadCount;

            // Matches a Content-Range value such as "bytes 200-399/1000", with the start in group
            // 3, the end in group 5 and the total in group 7. It is compiled once and shared by
            // every part callback.
            final Pattern pattern = Pattern.compile("(bytes)(\\s)+(\\d.*?)(-)(\\d.*?)(/)(\\d.*?)");
            // Handed to each PartDownloadCallback. The download counts as complete only if it
            // equals threadCount once the latch opens.
            final AtomicInteger counter = new AtomicInteger(0);

            //线程数计数器
            final CountDownLatch countDownLatch = new CountDownLatch(threadCount);

            for (int i = 0; i < threadCount; i++) {
                Request req = new Request(url);
                req.setTag(tag);
                // The part index is 1-based. Range offsets use i and index together, so part i
                // covers i*parts up to (i+1)*parts-1.
                final int index = i + 1;
                req.setMethod("GET");
                // Range bounds are inclusive, as HTTP defines them, so the last part ends at
                // contentLength-1. For the example above that is 3*2 to 4*2-1+2, which is bytes 6
                // to 9.
                if (i != threadCount - 1) {
                    //请求Header
                    req.putHeader("range", String.format("bytes=%s-%s", i * parts, index * parts - 1));
                } else {
                    //请求Header,最后一段包含余数
                    req.putHeader("range", String.format("bytes=%s-%s", i * parts, index * parts - 1 + leaf));
                }
                // Each part request is asynchronous and its Cancellable is not kept. All parts
                // carry the same tag as the HEAD request.
                this.httpClient.downloadFileAsync(req, new PartDownloadCallback(this, pattern, targetFile, callback, index, counter, threadCount, countDownLatch));
            }

            final long totalLength = contentLength;
            try {
                // There is no timeout, so this thread stays blocked until every part callback has
                // counted down.
                countDownLatch.await();

                if (counter.get() == threadCount) {
                    // IOExceptions thrown from this block are not caught here. They leave
                    // downloadRanges and are reported by the caller's catch through
                    // notifyMultiFailure.
                    if (!targetFile.exists()) {
                        throw new IOException("目标文件不存在，文件下载失败（多线程并发）");
                    }
                    if (md5 != null && md5.length() > 0) {
                        String md5File = fileMd5(targetFile);
                        if (!md5.equalsIgnoreCase(md5File)) {
                            // On a digest mismatch the assembled file is deleted before the
                            // exception is thrown.
                            if (targetFile.exists()) {
                                if (!targetFile.delete()) {
                                    targetFile.delete();
                                }
                            }
                            throw new IOException("目标文件存在，但文件md5校验失败(多线程并发)");
                        }
                    }
                    if (callback != null) {
                        if (callback instanceof WDUIThread) {
                            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                // The reported size is the length taken from the HEAD response,
                                // not the file's length on disk.
                                callback.onSuccess(targetFile, totalLength);
                            } else {
                                MainThreadRunner.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(targetFile, totalLength);
                                    }
                                });
                            }
                        } else {
                            callback.onSuccess(targetFile, totalLength);
                        }
                    }
                } else {
                    // Fewer successes than parts, for instance when one range request failed,
                    // leaves the preallocated file in place and reports this generic failure.
                    if (callback != null) {
                        if (callback instanceof WDUIThread) {
                            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                callback.onFail(new IOException("success count not equal"));
                            } else {
                                MainThreadRunner.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFail(new IOException("success count not equal"));
                                    }
                                });
                            }
                        } else {
                            callback.onFail(new IOException("success count not equal"));
                        }
                    }
                }
            } catch (final InterruptedException e) {
                // An interrupt while waiting is reported as the failure. Part requests still in
                // flight are not cancelled here.
                if (callback != null) {
                    if (callback instanceof WDUIThread) {
                        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                            callback.onFail(e);
                        } else {
                            MainThreadRunner.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(e);
                                }
                            });
                        }
                    } else {
                        callback.onFail(e);
                    }
                }
            }
        } finally {
            // Runs on every exit, early returns included. The lock is released before its stream
            // is closed, and the .lock file itself stays on disk.
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            if (lockOutputStream != null) {
                try {
                    lockOutputStream.close();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
    }

    /**
     * Accepts only a 206 Partial Content response and returns the start offset from its
     * Content-Range header. "bytes 200-399/1000" yields 200. Each way of failing has its own
     * IOException message. A start such as "2a" in "bytes 2a-3/4" still matches the pattern, so it
     * fails in Long.parseLong and is reported as a parse error.
     */
    long parseRangeStart(Response response, Pattern pattern) throws IOException {
        if (response.getStatusCode() != 206) {
            throw new IOException("not support part download");
        }

        String contentRange = response.getHeader("content-range");
        if (contentRange != null && contentRange.length() > 0) {
            Matcher matcher = pattern.matcher(contentRange);
            if (matcher.matches()) {
                String startString = matcher.group(3);
                if (startString == null || startString.length() <= 0) {
                    throw new IOException("can't get content-range start length");
                }
                try {
                    return Long.parseLong(startString);
                } catch (NumberFormatException e) {
                    throw new IOException("can't get content-range start length because parse error");
                }
            } else {
                throw new IOException("can't match content-range");
            }
        } else {
            throw new IOException("can't get content-range");
        }
    }

    /**
     * Gives the uppercase 32-digit hex MD5 of the URL's UTF-8 bytes. The resume methods use it as
     * the temp file name, so the same URL in the same directory always maps to the same partial
     * file.
     */
    private String md5Hex(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes("UTF-8"));
            // BigInteger with signum 1 reads the digest as unsigned, and %032x restores leading
            // zeros that BigInteger would otherwise drop.
            return String.format("%032x", new BigInteger(1, digest.digest())).toUpperCase();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return "";
    }

    /*
     * 监听下载进度,按间隔把进度和速度转发给回调
     */
    private void reportProgress(ResponseBody body, final long startOffset,
                                final WDSingleDownloadCallback callback) throws IOException {
        // The listener keeps its own timing state, so each download that calls this method
        // measures speed on its own.
        body.withProgress(new ProgressListener() {
            long lastTime = 0;
            long lastAmount = startOffset;
            long startTime = System.currentTimeMillis();

            @Override
            public void onProgressChanged(long numBytes, long totalBytes, float percentDone) {
                // Shifts the counts so progress covers the whole file, not just the remaining
                // range. With 1000 bytes already on disk, a report of 500 of 2000 becomes 1500 of
                // 3000, which is 0.5.
                if (startOffset > 0) {
                    numBytes = numBytes + startOffset;
                    totalBytes = totalBytes + startOffset;
                    percentDone = (numBytes * 1.0f) / totalBytes;
                }
                if (numBytes == -1 && totalBytes == -1 && percentDone == -1) {
                    // Progress not available.
                    return;
                }

                long now = System.currentTimeMillis();
                // Updates are throttled to one per 100 ms, but the final one is always sent once
                // numBytes reaches totalBytes or the fraction reaches 1.
                if (now - lastTime >= 100 || numBytes == totalBytes || percentDone >= 1.0f) {
                    // Elapsed time is taken in milliseconds with a minimum of 1. After 250 ms and
                    // 64000 new bytes, the speed is 256000 per second.
                    long networkSpeed = now - (lastTime == 0 ? startTime : lastTime);
                    networkSpeed = networkSpeed == 0 ? networkSpeed + 1 : networkSpeed;
                    networkSpeed = (numBytes - lastAmount) * 1000 / networkSpeed;
                    final long currentSize = numBytes;
                    final long totalSize = totalBytes;
                    final float progress = percentDone;
                    final long speed = networkSpeed;
                    if (callback != null) {
                        if (callback instanceof WDUIThread) {
                            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                callback.onDownloadProgress(currentSize, totalSize, progress, speed);
                            } else {
                                MainThreadRunner.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onDownloadProgress(currentSize, totalSize, progress, speed);
                                    }
                                });
                            }
                        } else {
                            callback.onDownloadProgress(currentSize, totalSize, progress, speed);
                        }
                    }
                    // The clock is read again after the callback, so time spent inside the
                    // callback is left out of the next speed interval.
                    lastTime = System.currentTimeMillis();
                    // The next speed sample counts only bytes received after this report.
                    lastAmount = numBytes;
                }
            }
        });
    }

    /**
     * Resumes a partial download. Under the target's lock it opens the temp file and takes its
     * current length as the resume point, then learns the full length with a HEAD request. It
     * requests the rest of the file with a Range header and appends the bytes. Finally it copies
     * the temp file over the target, checks the MD5 and deletes the temp file. Every failure is
     * thrown, and nothing is sent to the callback except progress.
     */
    private void resumeDownload(final String tag, File tempFile, String url, final WDSingleDownloadCallback callback, File file, String md5) throws
            Throwable {
        Response response = null;
        FileLock lock = null;
        FileOutputStream lockOutputStream = null;
        FileChannel channel = null;
        RandomAccessFile raf = null;
        ReadableByteChannel rbc = null;
        try {
            try {
                //文件锁
                File lockFile = new File(file.getParentFile(), file.getName() + ".lock");
                lockOutputStream = new FileOutputStream(lockFile);
                lock = lockOutputStream.getChannel().tryLock();
                // A null lock means another process holds it, handled like an overlap.
                if (lock == null) {
                    throw new OverlappingFileLockException();
                }
            } catch (OverlappingFileLockException err) {
                throw new IOException("断点续传续传文件被上锁，无法获取文件锁(断点续传恢复)");
            }
            // Opening in "rw" mode creates the temp file if it is missing, which leaves since at
            // 0.
            raf = new RandomAccessFile(tempFile, "rw");
            channel = raf.getChannel();
            long since = raf.length();
            // Throws when the server gives no parsable content-length, and also when resumeEnabled
            // is set and the server does not advertise byte ranges.
            long now = requestContentLength(tag, url);
            // With 4000 bytes on disk and a total of 10000, the header sent is "bytes=4000-10000",
            // and this method expects 6000 new bytes.
            response = requestRange(tag, url, since, now);
            // 416 means the server refused the range. The temp file is deleted, so the next call
            // for this URL starts a full download.
            if (response.getStatusCode() == 416) {
                if (tempFile.exists()) {
                    if (tempFile.delete()) {
                        tempFile.delete();
                    }
                }
                throw new IOException("http code is 416, resume error, please retry");
            }
            // Only 206 means the server honoured the range. A 200 would carry the whole file, so
            // it is rejected by the else branch instead of being appended at the wrong offset.
            if (response.getStatusCode() == 206) {
                long startOffset = since;
                ResponseBody body = response.getBody();
                long contentLength = now - since;
                if (callback != null) {
                    // The blocking resume passes a null callback, so no progress listener is
                    // attached for it.
                    reportProgress(body, startOffset, callback);
                }
                rbc = Channels.newChannel(body.inputStream());
                // Writing starts at the old end of the temp file, so the new bytes follow the
                // existing ones.
                channel.position(since);
                int BUFFER_SIZE = 4096;
                ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
                long amount = 0;
                // The cast to Buffer keeps the calls bound to Buffer's own flip and clear methods.
                // ByteBuffer redefines them with a covariant return type on Java 9 and later.
                while ((rbc.read(buffer)) != -1) {
                    ((Buffer) buffer).flip();
                    amount += channel.write(buffer);
                    ((Buffer) buffer).clear();
                }
                // Forces the bytes to storage, without metadata, before the count is checked and
                // the file is copied.
                channel.force(false);
                if (channel.isOpen()) {
                    // amount counts only the bytes of this response, so it is compared with the
                    // remaining length, not the total.
                    if (amount == contentLength) {
                        //目标文件检查及重命名
                        if (file.exists()) {
                            file.delete();
                        }
                        if (!copyFile(tempFile, file)) {
                            file.delete();
                            if (!tempFile.renameTo(file)) {
                                if (!file.exists()) {
                                    throw new IOException("重命名失败(断点续传恢复)");
                                }
                            }
                        }
                        if (!file.exists()) {
                            throw new IOException("目标文件不存在，文件下载失败(断点续传恢复)");
                        }
                        if (md5 != null && md5.length() > 0) {
                            String md5File = fileMd5(file);
                            if (!md5.equalsIgnoreCase(md5File)) {
                                // On a digest mismatch only the temp file is deleted. The copied
                                // target stays, and the exception reports the failure.
                                if (tempFile.exists()) {
                                    if (!tempFile.delete()) {
                                        tempFile.delete();
                                    }
                                }
                                throw new IOException("目标文件存在，但文件md5校验失败(断点续传恢复)");
                            }
                        }
                        // After success the temp file is removed, so the next call for this URL
                        // does a full download instead of resuming.
                        if (tempFile.exists()) {
                            if (!tempFile.delete()) {
                                tempFile.delete();
                            }
                        }
                    } else {
                        throw new IOException("part download fail, because position is not equal");
                    }
                } else {
                    throw new IOException("part download fail, because channel is closed");
                }
            } else {
                throw new IOException("not support resume download type, http code:" + response.getStatusCode() + " downloadedLength:" + since + " contentLength:" + now);
            }
        } finally {
            // Each resource is closed in its own try, so one close failure does not skip the rest.
            // The lock is released before its stream is closed, and the response is closed last.
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            if (rbc != null) {
                try {
                    rbc.close();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            if (lockOutputStream != null) {
                try {
                    lockOutputStream.close();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Sends an inclusive byte range from since to now. The caller passes the full length as now,
     * one past the last byte index.
     */
    private Response requestRange(String tag, String url, long since, long now) throws Throwable {
        Request downloadRequest = new Request(url);
        downloadRequest.setTag(tag);
        downloadRequest.setMethod("GET");
        downloadRequest.putHeader("range", String.format("bytes=%s-%s", since, now));
        return httpClient.downloadFile(downloadRequest);
    }

    /**
     * HEAD request for the full length, with identity encoding so the header gives the raw byte
     * size.
     */
    private long requestContentLength(String tag, String url) throws Throwable {
        Request downloadRequest = new Request(url);
        downloadRequest.setMethod("HEAD");
        downloadRequest.setTag(tag);
        //避免gzip网络压缩导致contentLength计算出错
        downloadRequest.putHeader("Accept-Encoding", "identity");
        Response downloadResponse = httpClient.downloadFile(downloadRequest);
        try {
            String contentLengthString = downloadResponse.getHeader("content-length");
            //断点续传，检测分片支持性
            if (resumeEnabled) {
                String acceptRanges = downloadResponse.getHeader("accept-ranges");
                if (acceptRanges == null || !acceptRanges.equalsIgnoreCase("bytes")) {
                    throw new IOException("accept-ranges not support bytes");
                }
            }
            // A missing header makes parseLong throw NumberFormatException. The finally block
            // closes the response on success and on every exception.
            return Long.parseLong(contentLengthString);
        } finally {
            downloadResponse.close();
        }
    }


    /************************************************************************
     ***************************断点续传下载同步方法****************************
     ************************************************************************/
    public boolean resumeDownloadSync(String tag, File file) throws Throwable {
        // Treats the tag as the URL, with no MD5 check.
        return resumeDownloadSync(tag, tag, file, (String) null);
    }

    public boolean resumeDownloadSync(String tag, File file, String md5) throws Throwable {
        return resumeDownloadSync(tag, tag, file, md5);
    }

    public boolean resumeDownloadSync(String tag, String url, File file) throws Throwable {
        return resumeDownloadSync(tag, url, file, (String) null);
    }

    public boolean resumeDownloadSync(String tag, String url, File file, String md5) throws Throwable {
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        file = resolveDownloadFile(file);
        // The temp file sits next to the resolved target and has no extension. Its existence alone
        // decides whether the download resumes or starts over.
        File tempFile = new File(file.getParentFile(), md5Hex(url));
        if (tempFile.exists()) {
            resumeDownload(tag, tempFile, url, null, file, md5);
            // true is returned only when resumeDownload did not throw, because every failure there
            // is an exception.
            return true;
        } else {
            // The first attempt downloads into the temp file, not the target, so a later call for
            // the same URL can resume from it if this one stops partway.
            boolean success = httpClient.easyDownloadFile(tag, url, tempFile);
            if (success) {
                if (file.exists()) {
                    file.delete();
                }
                // copyFile refuses an empty source, so a zero-byte temp file goes straight to the
                // rename fallback.
                if (!copyFile(tempFile, file)) {
                    file.delete();
                    if (!tempFile.renameTo(file)) {
                        if (!file.exists()) {
                            throw new IOException("重命名失败(断点续传同步)");
                        }
                    }
                }
                // If the target is still missing after the copy and the rename, the method returns
                // false instead of throwing.
                if (file.exists()) {
                    if (md5 != null && md5.length() > 0) {
                        String md5File = fileMd5(file);
                        if (!md5.equalsIgnoreCase(md5File)) {
                            if (tempFile.exists()) {
                                if (!tempFile.delete()) {
                                    tempFile.delete();
                                }
                            }
                            throw new IOException("目标文件存在，但文件md5校验失败(断点续传同步)");
                        }
                    }
                    if (tempFile.exists()) {
                        if (!tempFile.delete()) {
                            tempFile.delete();
                        }
                    }
                    return true;
                } else {
                    return false;
                }

            } else {
                // A failed full download throws, leaving in the temp file whatever
                // easyDownloadFile wrote.
                throw new IOException("download file fail");
            }
        }
    }


    /************************************************************************
     ***************************断点续传下载异步方法****************************
     ************************************************************************/
    public Cancellable resumeDownloadAsync(String tag, File file, WDSingleDownloadCallback callback) {
        // Treats the tag as the URL, with no MD5 check.
        return resumeDownloadAsync(tag, tag, file, null, callback);
    }

    public Cancellable resumeDownloadAsync(String tag, File file, String md5, WDSingleDownloadCallback callback) {
        return resumeDownloadAsync(tag, tag, file, md5, callback);
    }

    public Cancellable resumeDownloadAsync(final String tag, String url, File file, WDSingleDownloadCallback callback) {
        return resumeDownloadAsync(tag, url, file, null, callback);
    }

    /**
     * Picks the branch from the temp file, like the blocking version. Both branches wrap their
     * work in a CancellableTask that httpClient.download runs. Both report success and failure
     * only through the callback and never throw to the caller after the URL check.
     */
    public Cancellable resumeDownloadAsync(final String tag, String url, File file, String md5, final WDSingleDownloadCallback callback) {
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        file = resolveDownloadFile(file);
        final File finalFile = file;
        final File tempFile = new File(finalFile.getParentFile(), md5Hex(url));
        if (tempFile.exists()) {
            // Resume branch: cancel() is overridden to cancel every request with this tag through
            // the client, and it always returns true.
            CancellableTask<Boolean> waitCancelRunnable = new CancellableTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return doResume();
                }

                public Boolean doResume() throws Exception {
                    try {
                        // The callback is passed in so progress is reported, while success and
                        // failure are reported here. The size given to onSuccess is the target's
                        // length on disk.
                        resumeDownload(tag, tempFile, url, callback, finalFile, md5);
                        if (callback != null) {
                            if (callback instanceof WDUIThread) {
                                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                    callback.onSuccess(finalFile, finalFile.length());
                                } else {
                                    MainThreadRunner.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(finalFile, finalFile.length());
                                        }
                                    });
                                }
                            } else {
                                callback.onSuccess(finalFile, finalFile.length());
                            }
                        }
                        return true;
                    } catch (final Throwable error) {
                        // Any failure in resumeDownload, including lock contention, a 416 response
                        // or a digest mismatch, reaches onFail, and the task returns false.
                        if (callback != null) {
                            if (callback instanceof WDUIThread) {
                                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                    callback.onFail(error);
                                } else {
                                    MainThreadRunner.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFail(error);
                                        }
                                    });
                                }
                            } else {
                                callback.onFail(error);
                            }
                        }
                    }
                    return false;
                }
            }) {
                @Override
                public boolean cancel() {
                    cancel2(tag);
                    return true;
                }
            };
            httpClient.download(waitCancelRunnable);
            return waitCancelRunnable;
        } else {
            // The request is built outside the task because the request object itself is what this
            // branch returns as the Cancellable, while the resume branch returns the task.
            final Request downloadRequest = new Request(url);
            downloadRequest.setMethod("GET");
            downloadRequest.setTag(tag);
            CancellableTask<Boolean> waitCancelRunnable = new CancellableTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return doFullDownload();
                }

                public Boolean doFullDownload() throws Exception {
                    Response response = null;
                    FileLock lock = null;
                    FileOutputStream lockOutputStream = null;
                    FileChannel channel = null;
                    ReadableByteChannel rbc = null;

                    try {
                        //创建目录
                        File dirFile = finalFile.getParentFile();
                        if (!dirFile.exists()) {
                            if (!dirFile.mkdirs() || !dirFile.exists()) {
                                dirFile.mkdirs();
                            }
                        }

                        try {
                            //文件锁
                            File lockFile = new File(finalFile.getParentFile(), finalFile.getName() + ".lock");
                            lockOutputStream = new FileOutputStream(lockFile);
                            lock = lockOutputStream.getChannel().tryLock();
                            // A null lock means another process holds it, handled like an overlap.
                            if (lock == null) {
                                throw new OverlappingFileLockException();
                            }
                        } catch (OverlappingFileLockException err) {
                            throw new IOException("断点续传目标文件被上锁，无法获取文件锁(断点续传全量)");
                        }

                        //保存到目标文件
                        if (finalFile.exists()) {
                            if (!finalFile.delete()) {
                                finalFile.delete();
                            }
                        }
                        if (!finalFile.exists()) {
                            if (!finalFile.createNewFile()) {
                                finalFile.createNewFile();
                            }
                        }

                        channel = new FileOutputStream(finalFile).getChannel();

                        response = WDDownloadImpl.this.httpClient.downloadFile(downloadRequest);
                        // Any status of 300 or more throws a RuntimeException, which the catch
                        // below reports through onFail.
                        if (response.getStatusCode() < 300) {
                            ResponseBody body = response.getBody();
                            long startOffset = 0;
                            // A null callback is allowed here because the progress listener checks
                            // for null before each report.
                            reportProgress(body, startOffset, callback);
                            // Once this has written the temp file, a later failure other than a
                            // digest mismatch leaves the file in place. The next
                            // resumeDownloadAsync for the same URL then takes the resume branch.
                            boolean saveSuccess = body.toFile(tempFile);
                            long amount = 0;
                            if (saveSuccess) {
                                rbc = Channels.newChannel(new FileInputStream(tempFile));
                                int BUFFER_SIZE = 4096;
                                ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
                                while ((rbc.read(buffer)) != -1) {
                                    ((Buffer) buffer).flip();
                                    amount += channel.write(buffer);
                                    ((Buffer) buffer).clear();
                                }
                                channel.force(false);
                            } else {
                                throw new IOException("download file fail");
                            }

                            if (channel.isOpen()) {
                                //目标文件检查
                                if (!finalFile.exists()) {
                                    throw new IOException("目标文件不存在，文件下载失败(断点续传全量)");
                                }
                                // Both checks must hold: the number of bytes written equals the
                                // temp file's length, and the target on disk has that same length.
                                if (amount == tempFile.length() && finalFile.length() == tempFile.length()) {
                                    if (md5 != null && md5.length() > 0) {
                                        String md5File = fileMd5(finalFile);
                                        if (!md5.equalsIgnoreCase(md5File)) {
                                            // On a mismatch the temp file is deleted, so a retry
                                            // downloads everything again. The target keeps the bad
                                            // bytes until a later call recreates it.
                                            if (!tempFile.delete()) {
                                                tempFile.delete();
                                            }
                                            throw new IOException("目标文件存在，但文件md5校验失败(断点续传全量)");
                                        }
                                    }
                                    try {
                                        // A failure to delete the temp file is only printed and
                                        // does not stop the success report.
                                        if (!tempFile.delete()) {
                                            tempFile.delete();
                                        }
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                    }

                                    if (callback != null) {
                                        if (callback instanceof WDUIThread) {
                                            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                                callback.onSuccess(finalFile, finalFile.length());
                                            } else {
                                                MainThreadRunner.runOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onSuccess(finalFile, finalFile.length());
                                                    }
                                                });
                                            }
                                        } else {
                                            callback.onSuccess(finalFile, finalFile.length());
                                        }
                                    }
                                    return true;
                                } else {
                                    throw new IOException("目标文件存在，但文件长度校验失败(断点续传全量)");
                                }
                            } else {
                                throw new IOException("download fail, because channel is closed");
                            }
                        } else {
                            throw new RuntimeException("http code error:" + response.getStatusCode());
                        }
                    } catch (final Throwable error) {
                        // Every Throwable from this branch goes to onFail, and the task then
                        // returns false.
                        if (callback != null) {
                            if (callback instanceof WDUIThread) {
                                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                    callback.onFail(error);
                                } else {
                                    MainThreadRunner.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFail(error);
                                        }
                                    });
                                }
                            } else {
                                callback.onFail(error);
                            }
                        }
                    } finally {
                        // Resources are closed one by one in their own try blocks, and the lock is
                        // released only after the channel and response are closed.
                        if (rbc != null) {
                            try {
                                rbc.close();
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                        if (channel != null) {
                            try {
                                channel.close();
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                        if (response != null) {
                            response.close();
                        }
                        if (lock != null) {
                            try {
                                lock.release();
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                        if (lockOutputStream != null) {
                            try {
                                lockOutputStream.close();
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    }
                    return false;
                }
            });
            httpClient.download(waitCancelRunnable);
            return downloadRequest;
        }
    }

    /**
     * On Android Q and above, a path that FilePathUtil does not report as private is replaced by
     * the same file name in the app's external private Downloads directory. Subdirectories are
     * dropped, so "/sdcard/Download/a/b.apk" becomes "b.apk" in that directory. Debug builds also
     * log and show a toast. If the toast throws, for instance on a thread without a Looper, the
     * call fails with AndroidRuntimeException. Release builds redirect silently.
     */
    private File resolveDownloadFile(File targetFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(!FilePathUtil.isPrivateFile(targetFile.getAbsolutePath())){
                File privateFile = new File(FilePathUtil.getExternalPrivateFilesDir(Environment.DIRECTORY_DOWNLOADS), targetFile.getName
                        ());
                int sdkVersion = Build.VERSION.SDK_INT;
                String filePath = targetFile.getAbsolutePath();
                if (ApplicationCompat.isDebuggable()) {
                    String errMsg = "当前系统版本为:" + sdkVersion + ">= Android Q,不建议将文件下载到非私有目录下:" + filePath;
                    Log.e(LOG_TAG, errMsg + "\n如不修改为私有路径,将自动为你下载到:" + privateFile.getAbsolutePath());
                    try {
                        Toast.makeText(ApplicationCompat.getApplicationContext(), "系统版本高,请修改下载路径为私有路径", Toast.LENGTH_LONG).show();
                    } catch (Exception err) {
                        err.printStackTrace();
                        throw new AndroidRuntimeException(errMsg);
                    }
                }
                return privateFile;
            }
        }
        return targetFile;
    }

    /**
     * Passes the tag to the client. This is the only way shown to reach the range requests of a
     * multi-range download and the resume task.
     */
    public void cancel2(String tag) {
        httpClient.cancel(tag);
    }

    /**
     * Cancels whatever the client is tracking, across all tags.
     */
    public void cancelAll() {
        httpClient.cancelAll();
    }

    /**
     * Returns the lowercase 32-digit hex MD5 of the file's contents, read in 1 MiB chunks. Any
     * exception, such as a missing file, gives null. Callers compare with equalsIgnoreCase, so
     * null always counts as a mismatch.
     */
    private static String fileMd5(File file) {
        FileInputStream inputStream = null;
        String md5Value = "";
        try {
            inputStream = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte buffer[] = new byte[1048576];
            int iIndex;
            // read returns 0 only for a zero-length buffer, so with this buffer the loop ends at
            // end of file.
            while ((iIndex = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, iIndex);
            }
            md5Value = String.format("%032x", new BigInteger(1, digest.digest()))
                    .toLowerCase();
            return md5Value;
        } catch (Exception exception) {
            exception.printStackTrace();
            md5Value = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        return md5Value;
    }

    /************************************************************************
     ****************************工具类****************************************
     ************************************************************************/

    /**
     * Returns true if the file exists, can be opened for reading and has more than zero bytes.
     *
     * @param file the file to test.
     * @return true/false depending on whether the file exists.
     */
    private static final boolean isValidFile(File file) {
        // Zero-length files count as invalid, which is why copyFile refuses an empty source.
        return file != null && file.exists() && file.canRead() && file.isFile() && file.length() > 0;
    }

    /**
     * 复制文件
     *
     * @param sourceFile 源文件
     * @param targetFile 目标文件
     */
    private static boolean copyFile(File sourceFile, File targetFile) {
        // Returns false for a source that is missing, unreadable, not a regular file or empty, and
        // for a null target. Both resume paths then fall back to renaming the temp file.
        if (!isValidFile(sourceFile) || targetFile == null) {
            return false;
        }

        // The same absolute path on both sides counts as already copied, since opening the target
        // for writing would truncate the source.
        if (sourceFile.getAbsolutePath().equals(targetFile.getAbsolutePath())) {
            return true;
        }
        File targetParentFile = targetFile.getParentFile();
        if (targetParentFile != null && !targetParentFile.exists()) {
            // mkdirs is retried once and its result is not checked. A missing parent then shows up
            // as an exception when the target stream opens.
            if (!targetParentFile.mkdirs()) {
                targetParentFile.mkdirs();
            }
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            byte[] buffer = new byte[16384];
            int length;
            in = new FileInputStream(sourceFile);
            // The second argument false overwrites any existing target instead of appending to it.
            out = new FileOutputStream(targetFile, false);
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            // true means every byte was read and handed to the stream. Close errors in the finally
            // block are swallowed and do not change the result.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }


    /**
     * 关闭目标对象
     */
    private static void closeQuietly(Object closeableObject) {
        // Closes a Closeable, an AutoCloseable on API 19 and above, or a ZipFile. Null is ignored
        // and every Throwable from closing is swallowed.
        if (closeableObject == null) {
            return;
        }

        try {
            if (closeableObject instanceof Closeable) {
                ((Closeable) closeableObject).close();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && closeableObject instanceof AutoCloseable) {
                ((AutoCloseable) closeableObject).close();
            } else if (closeableObject instanceof ZipFile) {
                ((ZipFile) closeableObject).close();
            }
        } catch (Throwable throwable) {
        }
    }
}
