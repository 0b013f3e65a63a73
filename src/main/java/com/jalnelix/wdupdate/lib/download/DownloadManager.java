/*
 * Process-wide singleton that downloads app updates and other files, reporting progress through
 * DownloadInfo observers. For updates, startDownload builds the info and, when not silent,
 * registers a merge receiver. It then runs downloadApk on a worker thread, which fetches
 * synchronously with OkHttp, streams the body to disk and checks the MD5. A verified patch is then
 * merged, while a full APK gets a signature check. Patch failures fall back to the full APK
 * through onDownloadError. callMap holds in-flight calls keyed by URL so canDownload can refuse
 * duplicate update downloads. downloadFile hands generic files to WDDownload instead.
 */
package com.jalnelix.wdupdate.lib.download;

import android.text.TextUtils;

import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadCallback;
import com.jalnelix.wdupdate.lib.MergeMsgReceiver;
import com.jalnelix.wdupdate.lib.WdUpdate;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.util.DownloadFileUtils;
import com.jalnelix.wdupdate.lib.util.Md5Checker;
import com.jalnelix.wdupdate.lib.util.SignatureVerifier;
import com.jalnelix.wdupdate.lib.util.ThreadUtil;
import com.jalnelix.wdupdate.lib.util.UpdateLog;
import com.jalnelix.wdupdate.lib.util.UpdateStatReporter;
import com.jalnelix.wdupdate.lib.util.UpdateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import melrelor.download.DownloadSource;

public class DownloadManager {

    private static final int HTTP_OK = 200;
    private static final int HTTP_NOT_FOUND = 404;

    /**
     * Keyed by object identity, so only the exact DownloadInfo instance finds its receiver.
     * Entries are added on the caller's thread and removed on the worker thread, which is why each
     * access is synchronized.
     */
    private final IdentityHashMap<DownloadInfo, MergeMsgReceiver> mergeReceivers = new IdentityHashMap<>();
    /**
     * Connect, read and write each time out after 20 seconds.
     */
    protected OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .connectTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Filled in requestBody, and cleared after a successful check or an error with a non-empty
     * URL.
     */
    protected HashMap<String, Call> callMap = new HashMap<>();

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates exactly one instance.
     */
    private static class SingletonHolder {
        private final static DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private DownloadManager() {
    }

    /**
     * Returns without notifying anyone when canDownload refuses. The observer is added before
     * setStatusStart so that it sees the start event.
     */
    public void startDownload(UpdateResponse updateResponse, Observer observer, boolean isSilent) {
        if (!canDownload(updateResponse)) {
            return;
        }
        final DownloadInfo info = DownloadInfo.of(updateResponse, isSilent);
        info.addObserver(observer);
        info.setStatusStart();

        // Only non-silent updates begin with the patch, so only they need a receiver for the merge
        // result.
        if (!isSilent) {
            MergeMsgReceiver mergeReceiver = new MergeMsgReceiver(info);
            mergeReceiver.register();
            synchronized (mergeReceivers) {
                mergeReceivers.put(info, mergeReceiver);
            }
        }

        //  非静默升级时先下载差分包
        ThreadUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                    // Non-silent means try the patch first, silent means go straight to the full
                    // APK.
                    downloadApk(!isSilent, info);
            }
        });
    }

    public void downloadApk(boolean isPatch, DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        String mUrl = isPatch ? downloadInfo.patchUrl : downloadInfo.apkUrl;
        final String checkMd5 = isPatch ? downloadInfo.patchMd5 : downloadInfo.apkMd5;

        // For a patch, the empty URL passed on skips the stat report and leads to a full-APK
        // retry. For a full APK, it reports and ends in STATUS_ERROR.
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(checkMd5)){
            onDownloadError(downloadInfo, isPatch, "", String.format("下载链接出错,isPatch:%s,info:%s", String.valueOf(isPatch), downloadInfo.toString()));
            return;
        }

        // Set before requesting so getUpdateStat reflects this attempt even if it fails.
        downloadInfo.finalUrl = mUrl;
        UpdateLog.info(String.format("start downloadApk url is %s", mUrl));
        long progress = 0;
        DownloadFileUtils.prepareDownload();
        downloadInfo.filePath = UpdateUtil.getUpdateFile(false).getAbsolutePath();

        final File file = new File(UpdateUtil.getApkDirPath(), isPatch ? "update.df" : "update.apk");
        FileOutputStream fos = null;
        InputStream bis = null;
        UpdateLog.debug("start req");
        // Blocks until headers arrive and yields null on a non-200 code or any exception.
        ResponseBody body = requestBody(mUrl);
        UpdateLog.debug("req file save");
        try {
            if (body == null) {
                onDownloadError(downloadInfo, isPatch, mUrl, String.format("请求数据失败,isPatch:%s,info:%s", String.valueOf(isPatch), downloadInfo.toString()));
                return;
            }
            // OkHttp reports -1 here when the length is unknown.
            downloadInfo.total = body.contentLength();

            bis = body.byteStream();
            // Append mode keeps any bytes already in the file ahead of the new ones.
            fos = new FileOutputStream(file, true);
            byte[] buffer = new byte[2048];//缓冲数组2kB
            int len = 0;
            // Each read fills at most 2048 bytes and is followed by an observer notification. A
            // 10,000-byte body therefore causes at least five notifications: four full chunks of
            // 8192 bytes, then 1808.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                progress += len;
                downloadInfo.setStatusDownloading(progress);
            }
            fos.flush();
            UpdateLog.debug("start check md5");
            UpdateLog.info("下载完成开始检查md5与签名");
            // 校验
            if (Md5Checker.check(file, checkMd5)) {
                // 删除下载对应url
                getInstance().callMap.remove(mUrl);
                    // The patch is merged only if the installed source APK matches patchSourceMd5.
                    // On success the status stays at downloading while the merge broadcast is
                    // awaited.
                    if (isPatch) {
                        // 合并差分包
                        if (Md5Checker.check(DownloadFileUtils.getSourceApkFile(), downloadInfo.patchSourceMd5)
                                && DownloadFileUtils.mergePatch(file, downloadInfo)) {
                            UpdateLog.info("merge success start wait merge broadcast");
                        } else {
                            // 合并失败，改为下载全量包
                            UpdateLog.info("merge check failed");
                            // The receiver is removed before the synchronous retry, and the retry
                            // overwrites finalUrl with apkUrl.
                            unregisterMergeReceiver(downloadInfo);
                            downloadApk(false, downloadInfo);
                        }
                    } else {
                        // On success the info is marked finished and the URL is saved through
                        // UpdateUtil.
                        if (SignatureVerifier.verifySignature(WdUpdate.getInstance().getContext(), file)) {
                            UpdateLog.debug("observableEmitter onComplete");
                            getInstance().callMap.remove(mUrl);
                            downloadInfo.setStatusSuccess();
                            UpdateUtil.saveUpdateFileUrl(WdUpdate.getInstance().getContext(), mUrl);
                        } else {
                            // Passing false ends in STATUS_ERROR without another retry.
                            onDownloadError(downloadInfo, false, mUrl, String.format("升级包签名校验失败,isPatch:%s,info:%s", String.valueOf(isPatch), downloadInfo.toString()));
                        }
                    }
            } else {
                // For a patch, this routes to the full-APK fallback.
                onDownloadError(downloadInfo, isPatch, mUrl, String.format("升级包MD5校验失败,isPatch:%s,info:%s", String.valueOf(isPatch), downloadInfo.toString()));
            }
            UpdateLog.debug("check end");

        } catch (Exception e) {
            e.printStackTrace();
            // Stream, merge and check failures all reach here and follow the same patch-fallback
            // rule.
            onDownloadError(downloadInfo, isPatch, mUrl, String.format("errMsg:%s,isPatch:%s,info:%s", e.getMessage(), String.valueOf(isPatch), downloadInfo.toString()));
        } finally {
            // Runs on every exit, including the early return when the body is null.
            DownloadFileUtils.closeQuietly(bis, fos);
        }
    }

    /**
     * Not tracked in callMap, so repeats of the same URL are not refused. The target is the
     * download directory plus the file name taken from the URL.
     */
    public void downloadFile(DownloadSource downloadSource, Observer obs) {
        if (!isSourceValid(downloadSource)) {
            return;
        }
        final DownloadInfo info = DownloadInfo.of(downloadSource, false);
        info.addObserver(obs);
        info.setStatusStart();

        String fileName = DownloadFileUtils.getFileName(downloadSource.getUrl());
        String downloadDirPath = DownloadFileUtils.getDownloadDir().getAbsolutePath() + File.separator + fileName;
        WDDownload.getInstance().singleDownloadAsync(downloadSource.getUrl(), new File(downloadDirPath), new WDSingleDownloadCallback() {
            @Override
            public void onSuccess(File file, long l) {
                info.setStatusSuccess();
                //Apk直接安装
                if (fileName.endsWith(".apk")) {
                    // Only names ending in ".apk" are handed to the installer.
                    UpdateUtil.installApkFile(file);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                info.setStatusError(throwable.getMessage());
            }

            @Override
            public void onDownloadProgress(long downloaded, long total, float progress, long speed) {
                // WDDownload gives downloaded before total, so the arguments are swapped to fit
                // setStatusDownloading(total, progress).
                info.setStatusDownloading(total, downloaded);
            }
        });
    }

    private ResponseBody requestBody(String url ) {
        ResponseBody body = null;
        try {
            final Request request = new Request.Builder()
                    .url(url)
                    .build();
            // The call is stored before executing so canDownload treats this URL as busy for the
            // whole transfer.
            final Call call = getInstance().httpClient.newCall(request);
            getInstance().callMap.put(url, call);
            final Response response = call.execute();

            if (response.code() == HTTP_OK) {
                body = response.body();
            } else {
                // Closing releases the connection because no body is returned for the caller to
                // close.
                response.close();
            }
        } catch (Exception e) {
            UpdateLog.logException(e);
        }

        return body;
    }

    /**
     * Both URLs empty means false. With one URL empty, only the other is checked, so patchUrl ""
     * and apkUrl "a" is refused only while "a" is in callMap. With both present, either one being
     * busy refuses.
     */
    private boolean canDownload(UpdateResponse updateResponse) {
        if (TextUtils.isEmpty(updateResponse.patchUrl) && TextUtils.isEmpty(updateResponse.apkUrl)) {
            return false;
        }
        //  已有相同url的下载任务时不再重复下载
        if (TextUtils.isEmpty(updateResponse.patchUrl)) {
            return !callMap.containsKey(updateResponse.apkUrl);
        }

        if (TextUtils.isEmpty(updateResponse.apkUrl)) {
            return !callMap.containsKey(updateResponse.patchUrl);
        }

        return !callMap.containsKey(updateResponse.patchUrl) && !callMap.containsKey(updateResponse.apkUrl);
    }

    private boolean isSourceValid(DownloadSource downloadSource) {
        boolean isValid = true;
        if (TextUtils.isEmpty(downloadSource.getUrl())) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * The message is stored and logged. A stat is reported unless a patch attempt failed with an
     * empty URL. The URL is removed from callMap, then a patch falls back to the full APK while a
     * full APK ends in STATUS_ERROR. The fallback passes false, so each update recurses at most
     * once.
     */
    private void onDownloadError(DownloadInfo downloadInfo, boolean isPatch, String url, String errMsg) {
        UpdateLog.error(errMsg);
        downloadInfo.msg = errMsg;

        if (!isPatch || !TextUtils.isEmpty(url)) {
            UpdateStatReporter.reportDownload(downloadInfo, false, "");
        }

        if(!TextUtils.isEmpty(url)) {
            getInstance().callMap.remove(url);
        }

        if (isPatch) {
            unregisterMergeReceiver(downloadInfo);
            downloadApk(false, downloadInfo);
        } else {
            downloadInfo.setStatusError(errMsg);
        }
    }

    /**
     * The entry is removed inside the lock and unregister runs outside it. When no receiver
     * exists, as for silent updates or one already removed, nothing happens, so repeated calls are
     * harmless.
     */
    private void unregisterMergeReceiver(DownloadInfo downloadInfo) {
        MergeMsgReceiver receiver;
        synchronized (mergeReceivers) {
            receiver = mergeReceivers.remove(downloadInfo);
        }
        if (receiver != null) {
            receiver.unregister();
        }
    }
}
