package com.qualator.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qualator.share.interfaces.OnShareCallbackListener;
import com.qualator.share.interfaces.ShareHandler;
import com.qualator.share.util.ShareUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 按平台 id 创建 ShareHandler：1、2、10、11、13、17 微信，3、14 QQ 好友，4、15 QQ 空间，6 保存图片，7、9 复制链接。
 * 其余 id 为 null。
 */
public class ShareHandlerFactory {

    public ShareHandler create(int platformId) {
        switch (platformId) {
            case 1:
            case 2:
            case 10:
            case 11:
            case 13:
            case 17:
                return new WxHandler();
            case 3:
            case 14:
                return new QqHandler(false);
            case 4:
            case 15:
                return new QqHandler(true);
            case 6:
                return new AlbumHandler();
            case 7:
            case 9:
                return new CopyHandler();
            default:
                return null;
        }
    }

    /** 微信好友、朋友圈：10、11 或无链接时分享图片，其余分享网页或小程序 */
    static class WxHandler implements ShareHandler {
        @Override
        public void setCallback(OnShareCallbackListener callback) {
            // 微信的结果由 WXEntryActivity 发出
        }

        @Override
        public boolean isAvailable() {
            return ShareUtil.getAppContext() == null
                    || WXAPIFactory.createWXAPI(ShareUtil.getAppContext(), ShareUtil.APP_ID_WEIXIN).isWXAppInstalled();
        }

        @Override
        public void share(Context context, ShareInfo info, int platformId) {
            IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), ShareUtil.APP_ID_WEIXIN, true);
            api.registerApp(ShareUtil.APP_ID_WEIXIN);
            if (!api.isWXAppInstalled()) {
                ShareUtil.makeToast(context, "你还没有安装微信，安装后再来分享吧！", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean timeline = platformId == 2 || platformId == 11 || platformId == 17;
            WXMediaMessage msg;
            if (platformId == 10 || platformId == 11 || TextUtils.isEmpty(info.jumpUrl)) {
                if (info.bitmap == null && TextUtils.isEmpty(info.imagePath)) {
                    ShareUtil.makeToast(context, "分享失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXImageObject imageObject = info.bitmap != null ? new WXImageObject(info.bitmap) : new WXImageObject();
                if (info.bitmap == null) {
                    imageObject.imagePath = info.imagePath;
                }
                msg = new WXMediaMessage(imageObject);
            } else if (!timeline && !TextUtils.isEmpty(info.miniProgram) && !TextUtils.isEmpty(info.miniProgramId)) {
                WXMiniProgramObject mini = new WXMiniProgramObject();
                mini.webpageUrl = info.jumpUrl;
                mini.userName = info.miniProgramId;
                mini.path = info.miniProgram;
                mini.withShareTicket = info.miniProgramTicket;
                msg = new WXMediaMessage(mini);
            } else {
                WXWebpageObject web = new WXWebpageObject();
                web.webpageUrl = info.jumpUrl;
                msg = new WXMediaMessage(web);
            }
            msg.title = info.title;
            msg.description = info.content;
            Bitmap thumb = info.thumbnail != null ? info.thumbnail : info.bitmap;
            if (thumb != null) {
                msg.thumbData = ShareUtil.converToByte(ShareUtil.scaleBitmapByWidth(thumb, 150));
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            req.transaction = req.scene + "_" + System.currentTimeMillis();
            req.message = msg;
            api.sendReq(req);
        }
    }

    /** QQ 好友或 QQ 空间的链接、图片分享 */
    static class QqHandler implements ShareHandler {
        private final boolean qzone;
        private OnShareCallbackListener callback;

        QqHandler(boolean qzone) {
            this.qzone = qzone;
        }

        @Override
        public void setCallback(OnShareCallbackListener callback) {
            this.callback = callback;
        }

        @Override
        public boolean isAvailable() {
            return ShareUtil.getAppContext() == null || ShareUtil.isQQClientAvailable(ShareUtil.getAppContext());
        }

        @Override
        public void share(Context context, ShareInfo info, int platformId) {
            if (!ShareUtil.isQQClientAvailable(context)) {
                ShareUtil.makeToast(context, "你还没有安装QQ，安装后再来分享吧！", Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(info.jumpUrl)) {
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                bundle.putString(QQShare.SHARE_TO_QQ_TITLE, TextUtils.isEmpty(info.title) ? info.content : info.title);
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, info.content);
                bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, info.jumpUrl);
                bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, info.imageUrl);
            } else {
                String path = info.imagePath;
                if (TextUtils.isEmpty(path) && info.bitmap != null) {
                    path = ShareUtil.saveBitmap(context, info.bitmap);
                }
                if (TextUtils.isEmpty(path)) {
                    ShareUtil.makeToast(context, "分享失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
            }
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, ShareUtil.APP_NAME);
            bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, qzone ? 1 : 2);
            Tencent tencent = Tencent.createInstance(ShareUtil.APP_ID_QQ, context.getApplicationContext());
            ShareSession.tencentApi = tencent;
            tencent.shareToQQ((Activity) context, bundle, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    if (callback != null) {
                        if (qzone) {
                            callback.onIUiListenerCompleteQQZone(o);
                        } else {
                            callback.onIUiListenerCompleteQQ(o);
                        }
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    if (callback != null) {
                        if (qzone) {
                            callback.onIUiListenerErrorQQZone(uiError);
                        } else {
                            callback.onIUiListenerErrorQQ(uiError);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        if (qzone) {
                            callback.onIUiListenerCancelQQZone();
                        } else {
                            callback.onIUiListenerCancelQQ();
                        }
                    }
                }

                @Override
                public void onWarning(int code) {
                }
            });
        }
    }

    /** 保存分享图到相册 */
    static class AlbumHandler implements ShareHandler {
        @Override
        public void setCallback(OnShareCallbackListener callback) {
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public void share(Context context, ShareInfo info, int platformId) {
            String id = TextUtils.isEmpty(info.requestId) ? String.valueOf(System.currentTimeMillis()) : info.requestId;
            if (info.bitmap != null) {
                ShareUtil.savePictureBitmap(context, info.bitmap, ShareUtil.APP_NAME, id, ShareUtil.APP_NAME);
            } else if (!TextUtils.isEmpty(info.imageUrl)) {
                ShareUtil.savePicture(context, info.imageUrl, ShareUtil.APP_NAME, id, ShareUtil.APP_NAME);
            } else {
                ShareUtil.makeToast(context, "无法保存图片，请稍候重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 复制链接；9 时链接前带标题 */
    static class CopyHandler implements ShareHandler {
        @Override
        public void setCallback(OnShareCallbackListener callback) {
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public void share(Context context, ShareInfo info, int platformId) {
            ShareUtil.shareToCopyUrl(context, info.jumpUrl);
        }
    }
}
