/*
 * Shares a ShareInfo to QZone through the Tencent SDK, either publishing a local picture or
 * sharing a link with title, summary and image. onShare fills a Bundle, and shareToQZone creates
 * the static Tencent instance and starts the request with qqListener. qqListener receives the
 * outcome, including results forwarded from onActivityResult. Every listener callback finishes the
 * ShareActivity held in context, and three of them first delete tempImagePath and report to the
 * optional callback set through setOnShareCallbackListener. context and tempImagePath are set
 * during onShare, so a share must start before results arrive.
 */
package com.jalnelix.android.wdb.share.sharer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.fenvolin.lib.log.LoggerConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.share.activity.ShareActivity;
import com.jalnelix.android.wdb.share.interfaces.IShareContainerLife;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.util.ArrayList;

public class QqSharer extends AbsSharer implements IShareContainerLife {
    /**
     * Path of the picture handed to QQ for a picture share; each listener outcome except onWarning
     * deletes it.
     */
    private String tempImagePath;
    private Context context;
    private OnShareCallbackListener callback;
    public static Tencent tencent;
    /**
     * Receives the SDK result for both publishToQzone and shareToQzone, and is also passed to
     * Tencent.onActivityResultData, so results delivered through the activity land here too.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (!TextUtils.isEmpty(tempImagePath)) {
                ShareUtil2.deleteFile(tempImagePath);
            }
            if (callback != null) {
                callback.onIUiListenerCompleteQQ(o);
            }

            // Outcomes are broadcast with the fixed position 4, not the position passed to
            // onShare.
            WDMessager.getInstance().post("platform_share_success", 4);
            ((ShareActivity) context).shareFinish();
        }

        @Override
        public void onError(UiError uiError) {
            if (!TextUtils.isEmpty(tempImagePath)) {
                ShareUtil2.deleteFile(tempImagePath);
            }

            if (callback != null) {
                callback.onIUiListenerErrorQQ(uiError);
            }
            WDMessager.getInstance().post("platform_share_fail", 4);
            ((ShareActivity) context).shareFinish();
        }

        @Override
        public void onCancel() {
            if (!TextUtils.isEmpty(tempImagePath)) {
                ShareUtil2.deleteFile(tempImagePath);
            }

            if (callback != null) {
                callback.onIUiListenerCancelQQ();
            }
            WDMessager.getInstance().post("platform_share_fail", 4);
            ((ShareActivity) context).shareFinish();
        }

        @Override
        public void onWarning(int i) {
            // Only -19 is logged; any warning still finishes the activity without touching the
            // temp file or the callback.
            if (i == -19) {
                Log.e("QQSharer", "onWarning: 请授权手Q访问分享的文件的读取权限!");
            }
            ((ShareActivity) context).shareFinish();
        }
    };

    @Override
    public int shareType() {
        return 0;
    }

    @Override
    public int shareRes() {
        return 0;
    }

    @Override
    public String shareName() {
        return null;
    }

    @Override
    public void setOnShareCallbackListener(OnShareCallbackListener callback) {
        this.callback = callback;
    }

    @Override
    public String getSharerName() {
        return ShareUtil2.qzonePlatform;
    }

    @Override
    protected boolean onShare(Context context, ShareInfo shareInfo, int position, ShareEnd shareEnd) {
        this.context = context;

        // When QQ is missing, the user gets a toast and the activity is finished before any Bundle
        // is built.
        if (!ShareUtil2.isQqInstalled(context)) {
            String msg = "你还没有安装QQ，安装后再来分享吧！";
            ShareUtil2.showToast(context, msg, Toast.LENGTH_SHORT);
            ((ShareActivity) context).shareFinish();
            return false;
        }

        Bundle params = new Bundle();
        boolean isPublishToQzone = false;
        // A picture share needs an empty jumpUrl and a sharePanelType other than 1; anything else
        // takes the link path, which then insists on an http(s) jumpUrl.
        if (TextUtils.isEmpty(shareInfo.jumpUrl) && shareInfo.sharePanelType != 1) {//分享图文或纯图片
            if (shareInfo.image != null || shareInfo.sharePanelType == 2) {
                String img_path;
                // On Nougat or later a ready imagePath is used as is; otherwise the bitmap is
                // written out as a PNG and that file's path is used.
                if (!TextUtils.isEmpty(shareInfo.imagePath) && ShareUtil2.isNougatOrLater()) {
                    img_path = shareInfo.imagePath;
                } else {
                    img_path = ShareUtil2.saveBitmapAsPng(context, shareInfo.image);
                }

                img_path = resolveImagePath(context, img_path);
                // Only a non-empty path is put in the Bundle and remembered for deletion, but the
                // publish route is chosen either way.
                if (!TextUtils.isEmpty(img_path)) {
                    tempImagePath = img_path;
                    ArrayList<String> imgPathList = new ArrayList<>();
                    imgPathList.add(img_path);
                    params.putStringArrayList("imageUrl", imgPathList);
                    params.putString("appName", ShareUtil2.currentAppKey);
                    params.putInt("req_type", 3);
                }
                isPublishToQzone = true;
            }
        } else {//分享链接
            if (TextUtils.isEmpty(shareInfo.title)) {
                sLogger.w("title cannot be empty!");
                shareInfo.title = shareInfo.description;// 为防止QQer 为空。
            }

            if (TextUtils.isEmpty(shareInfo.jumpUrl) || !URLUtil.isNetworkUrl(shareInfo.jumpUrl)) {
                sLogger.w("invalid targetUrl! at least starts with 'http(s)'");
                ((ShareActivity) context).shareFinish();
                return false;
            }
            params.putInt("req_type", 1);
            params.putString("appName", ShareUtil2.currentAppKey);
            params.putString("title", shareInfo.title);
            params.putString("summary", shareInfo.description);
            params.putString("targetUrl", shareInfo.jumpUrl);
            PackageInfo qqPackinfo = null;
            try {
                // Looks up the installed QQ package to decide the imageUrl format; a lookup
                // failure is logged and treated like a missing package.
                qqPackinfo = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), "com.tencent.mobileqq", 0);
            } catch (Exception e) {
                if (LoggerConfig.isEnable()) {
                    sLogger.e("share to qqZone error.", e);
                }
            }

            String imageUrl = shareInfo.imageUrl;
            if (qqPackinfo != null) {
                // QQ with versionCode 90 or more gets imageUrl as a list, which is empty when no
                // URL is set. For versionCode 85, or when the lookup failed, it gets a single
                // string that may be null.
                if (qqPackinfo.versionCode >= 90) {
                    ArrayList<String> list = new ArrayList<String>();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        list.add(imageUrl);
                    }
                    params.putStringArrayList("imageUrl", list);
                } else {
                    params.putString("imageUrl", imageUrl);
                }
            } else {
                params.putString("imageUrl", imageUrl);
            }
        }

        return shareToQZone(context, params, isPublishToQzone);
    }

    private String resolveImagePath(Context context, String imgPath) {
        // A missing file is returned unchanged. A file of 5 * 1024 * 1024 = 5,242,880 bytes or
        // more is replaced by ShareUtil2.compressImageForQq's result, so a 6 MB picture is
        // compressed and a 4 MB one passes through.
        File file = new File(imgPath);
        if (!file.exists()) {
            return imgPath;
        }
        long fileSize = file.length();
        if (fileSize >= 5 * 1024 * 1024) {
            imgPath = ShareUtil2.compressImageForQq(context, imgPath);
        }
        return imgPath;
    }

    private boolean shareToQZone(Context context, Bundle params, boolean isPublishToQzone) {
        // A new Tencent instance is created on each share from ShareUtil2.appVersion and this
        // FileProvider authority, replacing the static field.
        String authority = "com.fenvolin.qualator.buyer.share.provider";
        tencent = Tencent.createInstance(ShareUtil2.appVersion, context.getApplicationContext(),
                authority);
        try {
            // A picture share goes through publishToQzone and a link share through shareToQzone.
            // Returning true only means the request was started; any exception finishes the
            // activity and returns false.
            if (isPublishToQzone) {
                tencent.publishToQzone((Activity) context, params, qqListener);
            } else {
                tencent.shareToQzone((Activity) context, params, qqListener);

            }
        } catch (Exception e) {
            if (LoggerConfig.isEnable()) {
                sLogger.e("share to qqZone error.", e);
            }
            ((ShareActivity) context).shareFinish();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10104 is forwarded, with qqListener, to the SDK.
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    @Override
    public boolean isNeedDownloadImage() {
        return true;
    }
}
