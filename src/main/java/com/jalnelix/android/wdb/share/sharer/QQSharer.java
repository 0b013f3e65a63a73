/*
 * Shares to QQ in one of three ways: plain text sent by an explicit intent to QQ's JumpActivity
 * for panel types 3 and 4, a link card when jumpUrl is set or the panel type is 1, or a local
 * image when there is a bitmap or the panel type is 2. Link and image shares go through the
 * Tencent SDK. Its result reaches mUiListener directly or, through onActivityResult, from the
 * hosting activity. That listener deletes the temporary image, forwards to the optional callback,
 * posts the outcome and ends the share. Early failures finish the ShareActivity and return false
 * instead.
 */
package com.jalnelix.android.wdb.share.sharer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.fenvolin.lib.log.LoggerConfig;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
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

import java.io.File;

public class QQSharer extends AbsSharer implements IShareContainerLife {


    /**
     * Replaced by a fresh instance on each shareToQQ call.
     */
    public static com.tencent.tauth.Tencent tencent;

    /**
     * Optional; when null, listener events are only posted and the share ended.
     */
    private OnShareCallbackListener mCallback;
    private ShareEnd mShareEnd;

    @Override public String getSharerName() {
        return ShareUtil2.qqPlatform;
    }

    @Override public void setOnShareCallbackListener(OnShareCallbackListener callback) {
        this.mCallback = callback;
    }

    private String mImageLocalPath;// if is not null,we would delete it

    @Override
    protected boolean onShare(Context context, ShareInfo info, int platform, final ShareEnd shareEnd) {
        mContext = context;
        mShareEnd = shareEnd;
        // The context must be the ShareActivity, since every early exit here casts it to call
        // shareFinish.
        if (!ShareUtil2.isQqInstalled(context)) {
            ShareUtil2.showToast(context, "你还没有安装QQ，安装后再来分享吧！", Toast.LENGTH_SHORT);
            ((ShareActivity) context).shareFinish();
            return false;
        }

        // Text panels send only the title and return true before any bundle is built; this path
        // posts no result message.
        if (info.sharePanelType == 3 || info.sharePanelType == 4) {
            shareTextToQQ(context, info.title);
            return true;
        }

        Bundle bundle = new Bundle();
        // Panel type 1 takes the link branch even with an empty jumpUrl, which then fails the URL
        // check below and returns false.
        if (!TextUtils.isEmpty(info.jumpUrl) || info.sharePanelType == 1) {
            if (TextUtils.isEmpty(info.title)) {
                sLogger.w("title cannot be empty!");
                info.title = info.description;
            }

            if (!TextUtils.isEmpty(info.jumpUrl) && URLUtil.isNetworkUrl(info.jumpUrl)) {
                bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, info.title);
                bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY, info.description);
                bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL, info.imageUrl);
                bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, info.jumpUrl);
                bundle.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, ShareUtil2.currentAppKey);
                bundle.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, com.tencent.connect.share.QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                bundle.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_EXT_INT, 2);
            } else {
                sLogger.w("invalid targetUrl! at least starts with 'http(s)'");
                ((ShareActivity) context).shareFinish();
                return false;
            }

        } else if (info.image != null || info.sharePanelType == 2) {
            // Before Nougat the bitmap is saved again even when imagePath is set; from Nougat on,
            // a non-empty imagePath is used directly.
            String imageLocalUrl = null;
            if (!TextUtils.isEmpty(info.imagePath)) {
                if (ShareUtil2.isNougatOrLater()) {
                    imageLocalUrl = info.imagePath;
                } else {
                    imageLocalUrl = ShareUtil2.saveAppLogo(context, info.image);
                }
            } else {
                imageLocalUrl = ShareUtil2.saveAppLogo(context, info.image);
            }
            if (!TextUtils.isEmpty(imageLocalUrl)) {
                imageLocalUrl = compressImageIfLarge(context, imageLocalUrl);
            }
            // If no path could be produced, the bundle stays empty and is still passed to
            // shareToQQ.
            if (!TextUtils.isEmpty(imageLocalUrl)) {
                mImageLocalPath = imageLocalUrl;
                bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageLocalUrl);
                bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, ShareUtil2.currentAppKey);
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
            }
        }

        return shareToQQ(context, bundle);
    }

    private String compressImageIfLarge(Context context, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return imagePath;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            return imagePath;
        }
        // 5 * 1024 * 1024 is 5,242,880 bytes; a file of exactly that size is compressed, and a
        // missing file is returned unchanged.
        if (file.length() >= 5 * 1024 * 1024) {
            //超过5M时压缩
            return ShareUtil2.compressImageForQq(context, imagePath);
        }
        return imagePath;
    }

    private boolean shareToQQ(Context context, Bundle bundle) {
        // The first argument is the SDK's app id and the third a file provider authority for
        // sharing local files; a new instance is created per share.
        tencent = Tencent.createInstance(ShareUtil2.appVersion, context.getApplicationContext(), "com.fenvolin.qualator.buyer.share.provider");
        try {
            tencent.shareToQQ((Activity) context, bundle, mUiListener);
        } catch (Exception e) {
            if (LoggerConfig.isEnable()) {
                sLogger.e("share to qq error.", e);
            }
            ((ShareActivity) context).shareFinish();
            return false;
        }
        // True only means the request was handed to QQ; the outcome arrives later through
        // mUiListener.
        return true;
    }

    /**
     * Complete, error and cancel each delete the image, forward to mCallback, post a message and
     * end the share; the platform id 3 is fixed here instead of taken from onShare.
     */
    IUiListener mUiListener = new IUiListener() {
        @Override public void onComplete(Object o) {
            if (!TextUtils.isEmpty(mImageLocalPath)) {
                ShareUtil2.deleteFile(mImageLocalPath);
            }
            if (mCallback != null) {
                mCallback.onIUiListenerCompleteQQ(o);
            }

            WDMessager.getInstance().post("platform_share_success", 3);

            if (mShareEnd != null) {
                mShareEnd.end();
            }
        }

        @Override public void onError(UiError uiError) {
            if (!TextUtils.isEmpty(mImageLocalPath)) {
                ShareUtil2.deleteFile(mImageLocalPath);
            }
            if (mCallback != null) {
                mCallback.onIUiListenerErrorQQ(uiError);
            }

            WDMessager.getInstance().post("platform_share_fail", 3);

            if (mShareEnd != null) {
                mShareEnd.end();
            }
        }

        @Override public void onCancel() {
            if (!TextUtils.isEmpty(mImageLocalPath)) {
                ShareUtil2.deleteFile(mImageLocalPath);
            }
            if (mCallback != null) {
                mCallback.onIUiListenerCancelQQ();
            }

            WDMessager.getInstance().post("platform_share_fail", 3);

            if (mShareEnd != null) {
                mShareEnd.end();
            }
        }

        @Override public void onWarning(int i) {
            // Only code -19 is logged; every other warning is ignored and does not end the share.
            if (i == -19) {
                Log.e("QQSharer", "onWarning: 请授权手Q访问分享的文件的读取权限!");
            }
        }
    };

    @Override public int shareType() {
        return 0;
    }

    @Override public int shareRes() {
        return 0;
    }

    @Override public String shareName() {
        return null;
    }

    private Context mContext;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only QQ share results are passed to the SDK, which then reports through mUiListener;
        // other request codes are ignored.
        if (requestCode == Constants.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
        }
    }

    private void shareTextToQQ(Context context, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        //指定由QQ的JumpActivity接收
        intent.setPackage("com.tencent.mobileqq");
        // Naming the class makes the intent explicit; if QQ lacks it or is too old, startActivity
        // throws and the toast below is shown.
        intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ShareUtil2.showToast(context, "未安装QQ，或QQ版本过低，安装或升级后再来分享吧！", Toast.LENGTH_SHORT);
        }
        ((ShareActivity) context).shareFinish();
    }

    @Override public boolean isNeedDownloadImage() {
        return true;
    }
}
