package com.jalnelix.android.wdb.share.sharer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalnelix.android.wdb.share.activity.ShareActivity;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享到微信好友 (1、10、13) 和朋友圈 (2、11、17)。10、11 分享图片，其余分享网页；好友且带小程序路径时分享小程序。
 * 结果由 WXEntryActivity 按 transaction 前缀的 scene 发出。
 */
public class WxSharer extends AbsSharer {

    private static final int THUMB_SIZE = 150;

    @Override
    public String getSharerName() {
        return ShareUtil2.wechatPlatform;
    }

    @Override
    protected boolean onShare(Context context, ShareInfo info, int platform, ShareEnd shareEnd) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), ShareUtil2.appId, true);
        api.registerApp(ShareUtil2.appId);
        if (!api.isWXAppInstalled()) {
            ShareUtil2.showToast(context, "你还没有安装微信，安装后再来分享吧！", Toast.LENGTH_SHORT);
            finish(context, shareEnd);
            return false;
        }
        boolean timeline = platform == 2 || platform == 11 || platform == 17;
        boolean image = platform == 10 || platform == 11 || TextUtils.isEmpty(info.jumpUrl);

        WXMediaMessage msg;
        if (image) {
            if (info.image == null && TextUtils.isEmpty(info.imagePath)) {
                ShareUtil2.showToast(context, "分享失败，请稍后重试", Toast.LENGTH_SHORT);
                finish(context, shareEnd);
                return false;
            }
            WXImageObject imageObject = info.image != null ? new WXImageObject(info.image) : new WXImageObject();
            if (info.image == null) {
                imageObject.imagePath = info.imagePath;
            }
            msg = new WXMediaMessage(imageObject);
        } else if (!timeline && !TextUtils.isEmpty(info.miniProgramPath) && !TextUtils.isEmpty(info.miniProgramId)) {
            WXMiniProgramObject mini = new WXMiniProgramObject();
            mini.webpageUrl = info.jumpUrl;
            mini.userName = info.miniProgramId;
            mini.path = info.miniProgramPath;
            mini.withShareTicket = info.withShareTicket;
            mini.miniprogramType = ShareUtil2.counter;
            msg = new WXMediaMessage(mini);
            msg.title = info.title;
            msg.description = info.description;
        } else {
            WXWebpageObject web = new WXWebpageObject();
            web.webpageUrl = info.jumpUrl;
            msg = new WXMediaMessage(web);
            msg.title = info.title;
            msg.description = info.description;
        }
        Bitmap thumb = info.thumbImage != null ? info.thumbImage : info.image;
        if (thumb != null) {
            msg.thumbData = ShareUtil2.bitmapToJpegBytes(ShareUtil2.scaleBitmap(thumb, THUMB_SIZE));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.transaction = req.scene + "_" + System.currentTimeMillis();
        req.message = msg;
        boolean sent = api.sendReq(req);
        if (!sent) {
            ShareUtil2.showToast(context, "分享失败，请稍后重试", Toast.LENGTH_SHORT);
        }
        finish(context, shareEnd);
        return sent;
    }

    private void finish(Context context, ShareEnd shareEnd) {
        if (shareEnd != null) {
            shareEnd.end();
        } else if (context instanceof ShareActivity) {
            ((ShareActivity) context).shareFinish();
        }
    }

    @Override
    public int shareType() {
        return 1;
    }

    @Override
    public int shareRes() {
        return 0;
    }

    @Override
    public String shareName() {
        return "微信";
    }

    @Override
    public void setOnShareCallbackListener(OnShareCallbackListener callback) {
        // 微信的结果经 WXEntryActivity 以消息发出，不回调 listener
    }

    @Override
    public boolean isNeedDownloadImage() {
        return true;
    }
}
