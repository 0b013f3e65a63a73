/*
 * Turns server bundle descriptions into upgrade requests for the plugin framework and supplies the
 * downloader it calls back into. Bundle lists come from a config center key, read once
 * synchronously and again on each change, or from BundleInfoActivity's request. Each
 * BundleFileInfo is stored in its request's extras so the download delegate can later read its url
 * and md5. A downloaded file reaches the framework only after an MD5 check and then APK
 * validation; a file failing either is deleted and reported as a failure.
 */
package com.android.jalnelix.zeus.dync;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;

import com.jalnelix.android.lib.protocol.download.DownloadCallback;
import com.jalnelix.android.lib.protocol.download.DownloaderFactory;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.configcenter.util.JsonUtil;
import com.qualator.framework.Framework;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.install.IDownloadCallback;
import com.qualator.framework.install.IDownloadDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bundle更新管理器
 */

@Keep
public class BundleUpdateUtil {
    private static final String BUNDLE_EXTRA = "extra";
    public static final String LOG_TAG = "BundleUpdate";
    @Keep
    public static final String KEY_BUNDLE = "vdplugin";

  /**
   * Class-level synchronization keeps concurrent calls from interleaving; a missing config skips
   * the first upgrade, but the change listener is still added on each call.
   */
  @Keep public static final synchronized void checkDyncBundles(Context context) {
    BundleResponse bundleInfo = ConfigCenter.getInstance().getConfigSync(context, KEY_BUNDLE, BundleResponse.class);
    if (bundleInfo != null) {
      onCheckSuccess(bundleInfo.bundles);
    }
      ConfigCenter.getInstance().addConfigChangedListener(context, KEY_BUNDLE, new ConfigCenter.OnConfigChangedListener() {
        @Override
        public void configChanged(String key, Object value) {
          // The changed value's text is parsed as JSON into a BundleResponse; a null parse result
          // is ignored.
          BundleResponse bundleInfo = JsonUtil.parseJson(value.toString(), BundleResponse.class);
          if (bundleInfo != null) {
            onCheckSuccess(bundleInfo.bundles);
          }
        }
      });
  }

    /**
     * A null list only logs a warning; an empty list still reaches upgradeBundles, with nothing to
     * upgrade.
     */
    static void onCheckSuccess(List<BundleFileInfo> bundleFileInfos) {
        if (bundleFileInfos == null) {
            Log.w(LOG_TAG, "There is no bundle to upgrade");
            return;
        }
        Log.w(LOG_TAG, "receive bundle info:" + bundleFileInfos.toString());
        List<BundleManager.ServerBundleInfo> serverBundleInfos = new ArrayList<>();
        for (BundleFileInfo bundleFileInfo : bundleFileInfos) {
            BundleManager.ServerBundleInfo serverBundleInfo = new BundleManager.ServerBundleInfo();
            Bundle bundle = new Bundle();
            // The whole BundleFileInfo travels in the extras under BUNDLE_EXTRA and is read back
            // in downloadFile, so it must be Serializable.
            bundle.putSerializable(BUNDLE_EXTRA, bundleFileInfo);
            serverBundleInfo.extras = bundle;
            serverBundleInfo.packageName = bundleFileInfo.bundlePackage;
            serverBundleInfo.verName = bundleFileInfo.bundleVersion;
            serverBundleInfo.md5 = bundleFileInfo.md5;
            serverBundleInfos.add(serverBundleInfo);
        }
        // The context comes from Framework rather than a caller, so both the config listener and
        // the activity callback can reach this.
        BundleManager.getInstance(Framework.appContext()).upgradeBundles(serverBundleInfos, new BundleDownLoadDelegate());
    }

    private static class BundleDownLoadDelegate implements IDownloadDelegate {
        @Override
        public void downloadFile(final String bundleName, final Bundle extras, final File saveFile, final IDownloadCallback callback) {
            // extras is the Bundle built in onCheckSuccess, which is the only source of the
            // download url and expected md5.
            final BundleFileInfo bundleInfo = (BundleFileInfo) extras.getSerializable(BUNDLE_EXTRA);
            DownloaderFactory.getInstance().downloadFile(bundleInfo.url, saveFile, new DownloadCallback() {
                @Override
                public void onSuccess(File resultFile, long cost) {
                    Map<String, String> ubtExtra=new HashMap<>();
                    ubtExtra.put("bundleName", bundleName);

                    // MD5 is checked before ApkValidator runs; each failure deletes the file and
                    // reports its own message, and every callback use is guarded against null.
                    if (BundleVerifier.checkMd5(resultFile, bundleInfo.md5)) {
                        //bundle apk校验成功，进行apk验证
                        if (ApkValidator.validate(Framework.appContext(), resultFile.getAbsolutePath())) {
                            //验证apk通过，通知框架层apk下载成功
                            if (callback != null) {
                                callback.onDownloadSuccess(resultFile);
                            }
                        } else {
                            //验证apk失败，删除本地文件
                            if (resultFile.exists()) {
                                resultFile.delete();
                            }
                            if (callback != null) {
                                callback.onDownloadFail("apk validate failed");
                            }
                        }
                    } else {
                        //bundle apk校验失败，删除本地文件
                        if (resultFile.exists()) {
                            resultFile.delete();
                        }
                        if (callback != null) {
                            callback.onDownloadFail("md5 check failed");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (callback != null) {
                        // The throwable's message is passed through as is and may be null.
                        callback.onDownloadFail(throwable.getMessage());
                    }
                }

                @Override
                public void onProgress(long curLen, long totalLen, float readRate, long usedTime) {
                    //进度回调
                }
            });
        }
    }
}
