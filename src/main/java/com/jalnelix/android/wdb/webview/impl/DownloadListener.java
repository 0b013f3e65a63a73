/*
 * Handles WebView download requests. When the URL checks say a download should be handled
 * internally, it asks for storage-write permission and, once granted, passes the URL to the update
 * module's downloader. An empty URL gets an error toast instead. Downloads that are not handled
 * internally are ignored here.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.wdbupdate.WdUpdateFacade;
import com.jalnelix.android.wdb.webview.util.WDBUrlCheckUtils;
import com.qualator.lib.webview.external.listener.IDownloadListener;

public class DownloadListener implements IDownloadListener {
    public Context mContext;

    /**
     * Built from a FragmentActivity: the given context if it is one, otherwise the top activity of
     * a KDApplication. If neither is available it stays null, and no download is started.
     */
    private WDPermission mPermission;

    public DownloadListener(Context context) {
        mContext = context;
        if (context instanceof FragmentActivity) {
            mPermission = new WDPermission((FragmentActivity) mContext);
        } else {
            Application application = Globals.getApplication();
            if (application instanceof KDApplication) {
                KDApplication kdApplication = (KDApplication) application;
                Activity activity = kdApplication.getTopicActivity();
                if (activity instanceof FragmentActivity) {
                    mPermission = new WDPermission((FragmentActivity) activity);
                }
            }
        }
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The internal-handling check runs before the empty-URL test, so it may receive an empty
        // URL.
        boolean shouldHandleDownloadInternal = WDBUrlCheckUtils.shouldHandleDownloadInternal(mContext, url, mimetype);
        if (shouldHandleDownloadInternal) { // 进行下载
            if (TextUtils.isEmpty(url)) {
                // 此处toast 提示下载失败即可,当url为空时，下载不能用
                ToastManager.appDefaultToast(mContext, "对不起，下载失败，无效的下载链接");
                return;
            }
            // 直接下载
            if (mPermission != null) {
                // Only onPermissionGranted is overridden, so a denial gets no handling here.
                mPermission.request(new VDCommonPDefaultListener() {
                    @Override
                    public void onPermissionGranted() {
                        WdUpdateFacade.downloadFile(url);
                    }

                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }
    }
}
