/*
 * Drives hot-patch deployment for the main process. The deploy config is obtained either
 * synchronously from ConfigCenter (check) or through a remote getAppConfig request (checkTemp),
 * and the patch URL and MD5 are narrowed to the process architecture. The config is then posted as
 * a what=2 message to a dedicated handler thread. That handler drops or defers responses that
 * arrive too close together, then either marks the patch offline or calls onCheckSuccess.
 * onCheckSuccess skips a patch that is already installed, reuses a matching temp file or downloads
 * one, verifies its MD5 and hands it to TinkerInstaller. A failed or offline request posts what=1,
 * which retries every 5 seconds, up to 5 times.
 */
package com.android.jalnelix.lib.dync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.jalnelix.lib.dync.thor.DeployInfoResponse;
import com.android.jalnelix.lib.dync.util.DeviceUtil;
import com.android.jalnelix.lib.dync.util.Md5Util;
import com.android.jalnelix.lib.dync.util.ZipVerifyUtil;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadCallback;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.qualator.configcenter.ConfigCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.json2.JsonUtils2;

public class DyncDeployUtil {
    public static final String KEY_DEPLOY = "vddeploy";
    public static final String LOG_TAG = "Tinker.BundleUpdate";
    /**
     * These match the message.what values 1 and 2 that the handler and the senders use as
     * literals.
     */
    private static final int RQT_ERROR = 1;
    private static final int RQT_SUCCESS = 2;
    /**
     * Fixed name in Tinker's patch temp directory, so a complete earlier download with the right
     * MD5 is installed without being fetched again.
     */
    private static final String TEMP_PATCH_NAME = "temp.apk";
    /**
     * Set by check or checkTemp and read by the handler, so one of those two must run before
     * messages are handled.
     */
    private static Context mContext;
    private static final Handler sHandler;
    private static final HandlerThread sThread = ShadowHandlerThread.newHandlerThread("DyncDeployThread", "\u200bcom.android.jalnelix.lib.dync.DyncDeployUtil");

    static {
        // The thread must be started before getLooper is called, because HandlerThread returns no
        // looper for a thread that has not been started.
        ShadowThread.setThreadName(sThread, "\u200bcom.android.jalnelix.lib.dync.DyncDeployUtil").start();
        sHandler = new Handler(sThread.getLooper()) {
            // These fields are touched only on the handler thread; lastReceiveTime uses the same
            // clock as Message.getWhen.
            long lastReceiveTime = 0;
            DeployInfoResponse lastResponse = null;
            int retryCount = 0;

            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int i = message.what;
                if (i == 1) {
                    scheduleRetry(DyncDeployUtil.mContext);
                } else if (i == 2) {
                    handleConfigResponse(DyncDeployUtil.mContext, message);
                }
            }

            // Retries only while no response has been accepted yet; retryCount grows when each
            // delayed retry fires, so at most 5 retries run, 5 seconds apart, until a what=2
            // message resets the count.
            private void scheduleRetry(final Context context) {
                if (this.lastResponse == null) {
                    if (this.retryCount < 5) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retryCount++;
                                DyncDeployUtil.requestConfig(context);
                            }
                        }, 5000);
                    }
                }
            }

            // With patch debug on, every response is ignored and only the retry count is reset.
            private void handleConfigResponse(Context context, Message message) {
                this.retryCount = 0;
                if (!PatchDeployState.patchDebug(context)) {
                    // Ignore repeats within 10s; postpone a different response arriving within 5s
                    long abs = Math.abs(message.getWhen() - this.lastReceiveTime);
                    // Example: response R is accepted at 0 ms, and the same R at 8000 ms is
                    // dropped. A different S at 3000 ms is re-posted with a 5000 ms delay, arrives
                    // with a when of about 8000, and so passes both checks and is accepted.
                    if ((abs < 10000 && this.lastResponse != null) && this.lastResponse.equals(message.obj)) {
                        Log.w(DyncDeployUtil.LOG_TAG, "Time is too short and response is equals:" + message.obj);
                    } else if ((abs < 5000 && this.lastResponse != null) && !this.lastResponse.equals(message.obj)) {
                        DyncDeployUtil.onConfigReceive((DeployInfoResponse) message.obj, 5000);
                        Log.w(DyncDeployUtil.LOG_TAG, "Time is too short but response is not equals:" + message.obj + ", delay to handle it after 5s.");
                    } else {
                        Log.w(DyncDeployUtil.LOG_TAG, "receive response:" + message.obj);
                        this.lastReceiveTime = message.getWhen();
                        this.lastResponse = (DeployInfoResponse) message.obj;
                        DeployInfoResponse deployInfoResponse = (DeployInfoResponse) message.obj;
                        // A missing response or an empty MD5 marks the patch state offline.
                        if (deployInfoResponse == null || TextUtils.isEmpty(deployInfoResponse.md5)) {
                            DyncDeployUtil.offlinePatch(context);
                        } else {
                            DyncDeployUtil.onCheckSuccess(deployInfoResponse, context, false);
                        }
                    }
                }
            }
        };
    }

    /**
     * Uses the synchronously cached config right away and then re-runs the same narrowing and
     * posting for each change, parsing the changed value from its string form.
     */
    public static final synchronized void check(Context context) {
        if (ShareTinkerInternals.isInMainProcess(context)) {
            mContext = context;
            DeployInfoResponse deployInfoResponse = ConfigCenter.getInstance().getConfigSync(context, "vddeploy", DeployInfoResponse.class);
            handleMultiPatchConfig(deployInfoResponse);
            onConfigReceive(deployInfoResponse);
            ConfigCenter.getInstance().addConfigChangedListener(context, "vddeploy", new ConfigCenter.OnConfigChangedListener() {
                @Override
                public void configChanged(String key, Object value) {
                    DeployInfoResponse changedResponse = JsonUtils2.parseObject(value.toString(), DeployInfoResponse.class);
                    DyncDeployUtil.handleMultiPatchConfig(changedResponse);
                    DyncDeployUtil.onConfigReceive(changedResponse);
                }
            });
        }
    }

    /**
     * Unlike check, each config change triggers a fresh remote request instead of using the
     * changed value.
     */
    public static final synchronized void checkTemp(final Context context) {
        if (ShareTinkerInternals.isInMainProcess(context)) {
            mContext = context;
            ConfigCenter.getInstance().addConfigChangedListener(context, "vddeploy", new ConfigCenter.OnConfigChangedListener() {
                @Override
                public void configChanged(String key, Object value) {
                    DyncDeployUtil.requestConfig(context);
                }
            });
            requestConfig(context);
        }
    }

    private static final void requestConfig(final Context context) {
        if (ShareTinkerInternals.isInMainProcess(context)) {
            // Without a network, the request goes straight to the what=1 retry path.
            if (!isNetworkAvailable(context)) {
                Message obtain = Message.obtain(sHandler);
                obtain.what = 1;
                sHandler.sendMessage(obtain);
                return;
            }
            List arrayList = new ArrayList();
            Map hashMap = new HashMap();
            hashMap.put("t", "6");
            hashMap.put("v", "0");
            hashMap.put("is64Device", DeviceUtil.is64Device() ? "1" : "0");
            hashMap.put("is64Process", DeviceUtil.is64Process() ? "1" : "0");
            arrayList.add(hashMap);
            // The callback is not delivered on the UI thread; the handler serializes processing
            // either way.
            ThorBuilder.newThorBuilder().setScope("appconf").setName("getAppConfig").setVersion("1.0").setRequest(arrayList).setCallbackOnUI(false).executeAsync(new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object result) {
                    handleConfigMap(thorStatus, (Map) result);
                }

                public void handleConfigMap(ThorStatus thorStatus, Map<String, ?> map) {
                    DeployInfoResponse deployInfoResponse = null;
                    // When the result lacks the deploy key, a null response is still posted, which
                    // the handler turns into an offline state.
                    if (map.containsKey("vddeploy")) {
                        deployInfoResponse = JsonUtils2.parseObject(String.valueOf(map.get("vddeploy")), DeployInfoResponse.class);
                        DyncDeployUtil.handleMultiPatchConfig(deployInfoResponse);
                    }
                    DyncDeployUtil.onConfigReceive(deployInfoResponse);
                }

                @Override
                public void onFailure(ThorException thorException) {
                    Message obtain = Message.obtain(DyncDeployUtil.sHandler);
                    obtain.what = 1;
                    DyncDeployUtil.sHandler.sendMessage(obtain);
                }
            });
        }
    }

    /**
     * Only URLs ending in 64_7zip.apk are rewritten. Example: url .../p_64_7zip.apk and md5
     * "aaa;bbb" in a 32-bit process give url_32 .../p_32_7zip.apk, url set to that value, and md5
     * "bbb". An md5 that does not split into exactly two parts is left as it is.
     */
    public static void handleMultiPatchConfig(DeployInfoResponse deployInfoResponse) {
        if (deployInfoResponse != null) {
            if (!TextUtils.isEmpty(deployInfoResponse.url) && deployInfoResponse.url.trim().endsWith("64_7zip.apk")) {
                // An explicitly supplied url_32 is kept; the 32-bit URL is derived only when it is
                // absent.
                if (TextUtils.isEmpty(deployInfoResponse.url_32)) {
                    deployInfoResponse.url_32 = deployInfoResponse.url.trim().replace("64_7zip.apk", "32_7zip.apk");
                }
                if (!DeviceUtil.is64Process()) {
                    deployInfoResponse.url = deployInfoResponse.url_32;
                }
                if (!TextUtils.isEmpty(deployInfoResponse.md5) && deployInfoResponse.md5.contains(";")) {
                    String[] split = deployInfoResponse.md5.split(";");
                    if (split.length != 2) {
                        return;
                    }
                    if (DeviceUtil.is64Process()) {
                        deployInfoResponse.md5 = split[0];
                    } else {
                        deployInfoResponse.md5 = split[1];
                    }
                }
            }
        }
    }

    static boolean isNetworkAvailable(Context context) {
        try {
            // "connectivity" is the Context.CONNECTIVITY_SERVICE name; a missing service, no
            // active network or any exception reports no network.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    return activeNetworkInfo.isAvailable() || activeNetworkInfo.isConnectedOrConnecting();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void onConfigReceive(DeployInfoResponse deployInfoResponse) {
        onConfigReceive(deployInfoResponse, -1);
    }

    /**
     * A delay of zero or less, such as the -1 from the one-argument form, sends the message
     * immediately.
     */
    private static void onConfigReceive(DeployInfoResponse deployInfoResponse, long delayMillis) {
        Message obtain = Message.obtain(sHandler);
        obtain.obj = deployInfoResponse;
        obtain.what = 2;
        if (delayMillis > 0) {
            sHandler.sendMessageDelayed(obtain, delayMillis);
        } else {
            sHandler.sendMessage(obtain);
        }
    }

    private static void offlinePatch(Context context) {
        if (context != null) {
            PatchDeployState.setPatchState(context, "offline");
        }
    }

    public static final void onCheckSuccess(final DeployInfoResponse deployInfoResponse, final Context context, boolean debug) {
        if (deployInfoResponse != null && context != null && !TextUtils.isEmpty(deployInfoResponse.md5)) {
            // The status is stored before anything else, with debug replacing the response status
            // when the debug flag is set.
            PatchDeployState.setPatchState(context, debug ? "debug" : deployInfoResponse.status);
            if (!debug) {
                boolean equals = "online".equals(deployInfoResponse.status);
                boolean patchOnline = PatchDeployState.patchOnline(context);
                // When the stored online flag read back disagrees with whether the response says
                // online, the status is written again and the conflict is reported with both
                // flags.
                if (patchOnline != equals) {
                    PatchDeployState.setPatchState(context, deployInfoResponse.status);
                    PatchDeployState.onConflict(context, deployInfoResponse.md5, equals, patchOnline);
                }
            }
            // Only an online status goes on to install; any other status just records the state.
            if (!"online".equals(deployInfoResponse.status)) {
                return;
            }
            File patchDirectory = Tinker.with(context).getPatchDirectory();
            if (patchDirectory.exists()) {
                String absolutePath = patchDirectory.getAbsolutePath();
                File patchInfoLockFile = SharePatchFileUtil.getPatchInfoLockFile(absolutePath);
                File patchInfoFile = SharePatchFileUtil.getPatchInfoFile(absolutePath);
                SharePatchInfo readAndCheckPropertyWithLock = SharePatchInfo.readAndCheckPropertyWithLock(patchInfoFile, patchInfoLockFile);
                // The patch is skipped when the installed patch info is valid and its newVersion
                // already equals the response MD5.
                if (SharePatchFileUtil.isLegalFile(patchInfoFile) && readAndCheckPropertyWithLock != null && TextUtils.equals(deployInfoResponse.md5, readAndCheckPropertyWithLock.newVersion)) {
                    return;
                }
            }
            final File file = new File(SharePatchFileUtil.getPatchTempDirectory(context), TEMP_PATCH_NAME);
            PatchDeployState.onReceivePatchInfo(context, deployInfoResponse.url, deployInfoResponse.md5);
            String fileMD5 = Md5Util.getFileMD5(file);
            // A temp file left over with the right MD5 is installed directly without a download.
            if (TextUtils.equals(deployInfoResponse.md5, fileMD5)) {
                onDownloadSuccess(context, file, file.length(), deployInfoResponse);
            } else {
                WDDownload.getInstance().downloadAsyncWithResume(deployInfoResponse.url, file, deployInfoResponse.md5, new WDSingleDownloadCallback() {
                    @Override
                    public void onDownloadProgress(long current, long total, float percent, long extra) {
                    }

                    @Override
                    public void onSuccess(File downloadedFile, long length) {
                        // A downloaded file that fails verification gets one synchronous retry,
                        // with a fixed message string passed as the reason.
                        if (!DyncDeployUtil.onDownloadSuccess(context, downloadedFile, length, deployInfoResponse)) {
                            DyncDeployUtil.onRetryDownloadSync(context, deployInfoResponse, file, "\u6587\u4ef6\u6821\u9a8c\u5931\u8d25");
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        // The failure is broadcast with code 90678 before the synchronous retry.
                        DyncDeployUtil.reportToBugly(context, 90678, e);
                        DyncDeployUtil.onRetryDownloadSync(context, deployInfoResponse, file, e.getMessage());
                    }
                });
            }
        } else {
            Log.w(LOG_TAG, "There is nothing to upgrade");
        }
    }

    /**
     * Pre-patch statistics are always recorded, including whether the file is a zip and whether
     * its MD5 matched. The file goes to TinkerInstaller only on a match, and the return value says
     * whether it was handed over.
     */
    private static boolean onDownloadSuccess(Context context, File file, long length, DeployInfoResponse deployInfoResponse) {
        String fileMD5 = Md5Util.getFileMD5(file);
        boolean md5Matches = TextUtils.equals(deployInfoResponse.md5, fileMD5);
        boolean isZip = ZipVerifyUtil.isZip(file);
        PatchDeployState.onPrePatch(context, deployInfoResponse.url, length, fileMD5, isZip, md5Matches);
        if (!md5Matches) {
            return false;
        }
        TinkerInstaller.onReceiveUpgradePatch(context, file.getAbsolutePath());
        return true;
    }

    private static void onRetryDownloadSync(Context context, DeployInfoResponse deployInfoResponse, final File file, String message) {
        if (deployInfoResponse != null) {
            // No retry happens when the failure message contains one specific character.
            if (message == null || !message.contains("\u9501")) {
                // Removes any partial file so that the synchronous download starts from an empty
                // file; the result of the single retry is not checked further.
                if (file.exists() && !file.delete()) {
                    file.delete();
                }
                try {
                    if (WDDownload.getInstance().singleDownloadSync(deployInfoResponse.url, file, deployInfoResponse.md5) && file.exists()) {
                        onDownloadSuccess(context, file, file.length(), deployInfoResponse);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    reportToBugly(context, 90678, e);
                }
            }
        }
    }

    /**
     * Sends the throwable as the CRASH extra and the code as the TAG extra in a broadcast limited
     * to this app's own package.
     */
    private static void reportToBugly(Context context, int i, Throwable e) {
        Intent intent = new Intent("com.android.jalnelix.lib.dync.bug");
        intent.putExtra("CRASH", e);
        intent.putExtra("TAG", i);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
