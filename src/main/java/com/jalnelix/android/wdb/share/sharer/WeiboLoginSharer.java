/*
 * Posts a pass-phrase text to Weibo for a signed-in user. onShare stores the context, shareEnd,
 * position, ShareInfo and the passPhase map from extensionInfo, registers with the Weibo SDK, and
 * then either fetches the pass phrase at once or sends the user to the login page first. The pass
 * phrase comes from ShareUrlService.getPassPhase; on success, shareText builds a WeiboMultiMessage
 * with the text and the share's image and hands it to the Weibo app. onActivityResult resumes
 * after login by reusing the fields stored in onShare, so onShare must have run on this instance
 * first.
 */
package com.jalnelix.android.wdb.share.sharer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.weibo.WeiboConstants;
import com.jalnelix.android.wdb.share.ShareUrlService;
import com.jalnelix.android.wdb.share.interfaces.IShareContainerLife;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.model.PassPhaseResponse;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.jalnelix.login.WdLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class WeiboLoginSharer extends AbsSharer implements IShareContainerLife {

    private Context context;
    private IWBAPI wbApi;
    private ShareEnd shareEnd;
    private Map<String, Object> passPhase;

    private ShareInfo shareInfo;
    private int requestType;

    @Override
    public String getSharerName() {
        return ShareUtil2.weiboPlatform;
    }

    /**
     * The Weibo app must be installed; without it the user gets a toast and shareEnd is ended
     * here, so callers just return. AuthInfo uses the keys from WeiboConstants, and a client
     * without multi-image support is only logged.
     */
    private boolean registerWeibo(Context context) {
        AuthInfo authInfo = new AuthInfo(context, WeiboConstants.getAppKey(context), WeiboConstants.getRedirectUrl(context), WeiboConstants.getScope(context));
        wbApi = WBAPIFactory.createWBAPI(context);
        if (!wbApi.isWBAppInstalled()) {
            String msg = "你还没有安装微博，安装后再来分享吧！";
            ShareUtil2.showToast(context, msg, Toast.LENGTH_SHORT);
            if (shareEnd != null) {
                shareEnd.end();
            }
            return false;
        }
        if (!wbApi.isWBAppSupportMultipleImage()) {
            Log.e("WeiboSharer", "isWBAppSupportMultipleImage:false");
        }
        wbApi.registerApp(context, authInfo);
        return true;
    }

    @Override
    protected boolean onShare(Context context, ShareInfo shareInfo, int position, ShareEnd shareEnd) {

        // Needs an Activity and API level 22 (LOLLIPOP_MR1) or higher; otherwise the share ends at
        // once.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (shareEnd != null) {
                shareEnd.end();
            }
            return false;
        }
        this.context = context;
        this.shareEnd = shareEnd;
        this.requestType = position;
        this.shareInfo = shareInfo;
        // This is an unchecked cast: the passPhase entry must be a Map<String, Object>, since it
        // is sent unchanged as the request parameters.
        this.passPhase = shareInfo.extensionInfo != null
                ? (Map<String, Object>) shareInfo.extensionInfo.get("passPhase") : null;

        boolean enabled = ShareUtil2.enabled;
        if (!registerWeibo(context)) {
            return false;
        }
        // With a passPhase entry, a signed-in user gets the pass phrase at once; otherwise the
        // login page opens with request code 9801, which onActivityResult waits for. Either way,
        // shareEnd is left for the async path to end.
        if (shareInfo.extensionInfo != null && shareInfo.extensionInfo.get("passPhase") != null) {
            if (WdLogin.getInstance().isLogin()) {
                requestPassPhase((Activity) context, passPhase, shareEnd);
            } else {
                WdLogin.getInstance().jumpToLoginPageForResult(context, 9801);
            }
            return false;
        }
        // Without a passPhase entry nothing is shared and the share just ends.
        if (shareEnd != null) {
            shareEnd.end();
        }
        return false;
    }

    private void shareText(Activity activity, String text) {
        // The full text is kept as the title before it is cut to 1024 characters for the
        // TextObject. For example, a 1500-character phrase is stored whole but sent as its first
        // 1024.
        shareInfo.title = text;
        if (text != null && text.length() > 1024) {
            text = text.substring(0, 1024);
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(text)) {
            TextObject textObject = new TextObject();
            textObject.text = text;
            weiboMessage.textObject = textObject;
        }
        // attachImage returns false on every path, so imageData is filled from the compressed
        // bitmap even when a file URI or imagePath was attached.
        if (shareInfo.image != null) {
            ImageObject imageObject = new ImageObject();
            boolean flag = attachImage(shareInfo, weiboMessage, imageObject);
            if (!flag) {
                imageObject.imageData = ShareUtil2.compressBitmapToBytes(context, shareInfo.image, 10 * 1024f);
                weiboMessage.imageObject = imageObject;
            }
        }
        if (weiboMessage.textObject == null) {
            //为了方便别人使用，处理一下
            weiboMessage.textObject = new TextObject();
        }
        // shareEnd is ended right after the message is handed to Weibo, without waiting for the
        // Weibo app's result.
        wbApi.shareMessage(activity, weiboMessage, true);
        if (shareEnd != null) {
            shareEnd.end();
        }
    }

    private void requestPassPhase(final Activity activity, Map<String, Object> params, final ShareEnd shareEnd) {

        // The request runs asynchronously. A non-null response goes to shareText, while a null
        // response or a failure only ends the share; failures log the description under the sharer
        // name.
        ThorManager.getInstance().getService(ShareUrlService.class).getPassPhase(params, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object obj) {
                handleResponse(status, (PassPhaseResponse) obj);
            }

            public void handleResponse(ThorStatus status, PassPhaseResponse passPhaseResponse) {
                if (passPhaseResponse != null) {
                    shareText(activity, passPhaseResponse.passPhase);
                } else if (shareEnd != null) {
                    shareEnd.end();
                }
            }

            @Override
            public void onFailure(ThorException e) {
                Log.e(WeiboLoginSharer.this.getSharerName(), String.valueOf(e.getDescription()));
                if (shareEnd != null) {
                    shareEnd.end();
                }
            }
        });

    }

    private boolean attachImage(ShareInfo shareInfo, WeiboMultiMessage weiboMessage, ImageObject imageObject) {
        // Files in public storage are not attached, which leaves the caller to send bitmap bytes.
        // On Nougat or later, a FileProvider URI is made readable by the com.sina.weibo package
        // and sent as a one-item MultiImageObject; earlier versions set the raw path on
        // imageObject.
        if (!TextUtils.isEmpty(shareInfo.imagePath)) {
            File file = new File(shareInfo.imagePath);
            boolean isPublicStorageFile = ShareUtil2.isPublicStorageFile(file);
            if (isPublicStorageFile) {
                return false;
            }
            if (ShareUtil2.isNougatOrLater()) {
                Uri fileUri = FileProvider.getUriForFile(context, "com.fenvolin.qualator.buyer.share.provider", file);
                context.grantUriPermission("com.sina.weibo", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                MultiImageObject multiImageObject = new MultiImageObject();
                ArrayList<Uri> uriList = new ArrayList<>();
                uriList.add(fileUri);
                multiImageObject.imageList = uriList;
                weiboMessage.multiImageObject = multiImageObject;
            } else {
                imageObject.imagePath = shareInfo.imagePath;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the 9801 login result is handled. A signed-in user resumes with the stored context,
        // passPhase and shareEnd; anyone else ends the share.
        if (requestCode != 9801) {
            return;
        }
        if (WdLogin.getInstance().isLogin()) {
            requestPassPhase((Activity) context, passPhase, shareEnd);
        } else if (shareEnd != null) {
            shareEnd.end();
        }
    }

    @Override
    public boolean isNeedDownloadImage() {
        return true;
    }

    @Override
    public void setOnShareCallbackListener(OnShareCallbackListener listener) {
    }

    @Override
    public String shareName() {
        return null;
    }

    @Override
    public int shareRes() {
        return 0;
    }

    @Override
    public int shareType() {
        return 0;
    }
}
