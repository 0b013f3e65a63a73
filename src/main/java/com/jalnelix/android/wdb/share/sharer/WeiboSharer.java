/*
 * Shares a ShareInfo to the Weibo app as text, a web page or an image with text. onShare checks
 * the context and API level, registers with the Weibo SDK through registerWeibo, trims title and
 * description, builds one WeiboMultiMessage according to sharePanelType, and hands it to the Weibo
 * app. The result comes back through onActivityResult, which passes it to a WeiboShareCallback and
 * ends the stored shareEnd. context, wbApi and shareEnd are kept in fields between the two calls.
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

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.jalnelix.android.lib.weibo.WeiboConstants;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.share.interfaces.IShareContainerLife;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.android.wdb.share.util.ShareUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class WeiboSharer extends AbsSharer implements IShareContainerLife
{
    private Context context;
    private IWBAPI wbApi;
    private ShareEnd shareEnd;

    @Override
    public int shareType()
    {
        return 0;
    }

    @Override
    public int shareRes()
    {
        return 0;
    }

    @Override
    public String shareName()
    {
        return null;
    }

    @Override
    public void setOnShareCallbackListener(OnShareCallbackListener listener)
    {
    }

    @Override
    public String getSharerName()
    {
        return ShareUtil2.weiboPlatform;
    }

    /**
     * Requires the installed Weibo app; otherwise it shows a toast, ends shareEnd and clears it,
     * so the second check in onShare does not end it twice. SDK logging follows the debug flag
     * from BPluginDebugUtil.
     */
    private boolean registerWeibo(Context context)
    {
        AuthInfo authInfo = new AuthInfo(context, WeiboConstants.getAppKey(context),
            WeiboConstants.getRedirectUrl(context), WeiboConstants.getScope(context));
        wbApi = WBAPIFactory.createWBAPI(context);
        if (!wbApi.isWBAppInstalled())
        {
            String msg = "你还没有安装微博，安装后再来分享吧！";
            ShareUtil2.showToast(context, msg, Toast.LENGTH_SHORT);
            if (shareEnd != null)
            {
                shareEnd.end();
                shareEnd = null;
            }
            return false;
        }
        if (!wbApi.isWBAppSupportMultipleImage())
        {
            Log.e("WeiboSharer", "isWBAppSupportMultipleImage:false");
        }
        wbApi.registerApp(context, authInfo);
        wbApi.setLoggerEnable(BPluginDebugUtil.isDebug());
        return true;
    }

    @Override
    protected boolean onShare(Context context, ShareInfo shareInfo, int position, ShareEnd shareEnd)
    {

        // Needs an Activity and API level 22 (LOLLIPOP_MR1) or higher; otherwise shareEnd is ended
        // and nothing is stored.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            if (shareEnd != null)
            {
                shareEnd.end();
            }
            return false;
        }
        this.context = context;
        this.shareEnd = shareEnd;

        if (!registerWeibo(context))
        {
            if (this.shareEnd != null)
            {
                this.shareEnd.end();
            }
            return false;
        }

        String title = shareInfo.title;
        String content = shareInfo.description;
        // The title is cut to 512 characters and the description to 1024, so a 600-character title
        // is sent as its first 512.
        if (title != null && title.length() > 512)
        {
            title = title.substring(0, 512);
        }
        if (content != null && content.length() > 1024)
        {
            content = content.substring(0, 1024);
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // Panel types 3 and 4 send only the description text and return early, skipping the web
        // page, the image and the empty-text fallback; with an empty description the message has
        // no TextObject.
        if (shareInfo.sharePanelType == 3
            || shareInfo.sharePanelType == 4)
        {
            if (!TextUtils.isEmpty(content))
            {
                TextObject textObject = new TextObject();
                textObject.text = content;
                weiboMessage.textObject = textObject;
            }
            wbApi.shareMessage((Activity) context, weiboMessage, true);
            return true;
        }

        // Panel type 1 adds a web page card with a random UUID as identify, jumpUrl as the action
        // URL, and thumbData compressed from thumbImage passing 16f; an empty jumpUrl is only
        // logged.
        if (shareInfo.sharePanelType == 1)
        {
            if (TextUtils.isEmpty(shareInfo.jumpUrl))
            {
                Log.e("WeiboSharer", "shareInfo.jumpUrl is empty");
            }
            WebpageObject webpageObject = new WebpageObject();
            webpageObject.title = title;
            webpageObject.description = content;
            webpageObject.identify = UUID.randomUUID().toString();
            webpageObject.actionUrl = shareInfo.jumpUrl;
            webpageObject.thumbData = ShareUtil2.compressBitmapToBytes(context, shareInfo.thumbImage, 16 * 1f);
            weiboMessage.mediaObject = webpageObject;
        }

        // A bitmap adds the description as text plus the image, and this can combine with the web
        // page from panel type 1.
        if (shareInfo.image != null)
        {
            if (!TextUtils.isEmpty(content))
            {
                TextObject textObject = new TextObject();
                textObject.text = content;
                weiboMessage.textObject = textObject;
            }

            if (shareInfo.image != null)
            {
                ImageObject imageObject = new ImageObject();
                // attachImage returns false on every path, so imageData from the compressed bitmap
                // is always set as well, next to any URI or path it attached.
                boolean flag = attachImage(shareInfo, weiboMessage, imageObject);
                if (!flag)
                {
                    imageObject.imageData = ShareUtil2
                        .compressBitmapToBytes(context, shareInfo.image, 10 * 1024f);
                    weiboMessage.imageObject = imageObject;
                }
            }
        }

        if (weiboMessage.textObject == null)
        {
            //为了方便别人使用，处理一下
            weiboMessage.textObject = new TextObject();
        }

        // Returning true means the message was handed to Weibo; the outcome and the end of the
        // share come later in onActivityResult.
        wbApi.shareMessage((Activity) context, weiboMessage, true);
        return true;
    }

    private boolean attachImage(ShareInfo shareInfo, WeiboMultiMessage weiboMessage, ImageObject imageObject)
    {
        // Files in public storage are not attached. On Nougat or later, the file goes through the
        // FileProvider authority with a read grant for com.sina.weibo as a one-item
        // MultiImageObject; earlier versions put the raw path on imageObject.
        if (!TextUtils.isEmpty(shareInfo.imagePath))
        {
            File file = new File(shareInfo.imagePath);
            boolean isPublicStorageFile = ShareUtil2.isPublicStorageFile(file);
            if (isPublicStorageFile)
            {
                return false;
            }
            if (ShareUtil2.isNougatOrLater())
            {
                Uri fileUri = FileProvider.getUriForFile(context, "com.fenvolin.qualator.buyer.share.provider", file);
                context.grantUriPermission("com.sina.weibo", fileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                MultiImageObject multiImageObject = new MultiImageObject();
                ArrayList<Uri> uriList = new ArrayList<>();
                uriList.add(fileUri);
                multiImageObject.imageList = uriList;
                weiboMessage.multiImageObject = multiImageObject;
            }
            else
            {
                imageObject.imagePath = shareInfo.imagePath;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // wbApi is null until registerWeibo has run, so results that arrive before any share are
        // ignored.
        if (wbApi == null)
        {
            return;
        }
        if (wbApi.isShareResult(requestCode, resultCode, data))
        {
            wbApi.doResultIntent(data, new WeiboShareCallback(this.context));
        }
        // shareEnd is ended on every activity result once wbApi exists, whether or not it was a
        // Weibo share result.
        if (shareEnd != null)
        {
            shareEnd.end();
        }
    }

    @Override
    public boolean isNeedDownloadImage()
    {
        return true;
    }

    /**
     * Turns the Weibo result into a toast and a broadcast with the fixed position 5; a cancel
     * posts platform_share_cancel without a toast.
     */
    public static class WeiboShareCallback implements WbShareCallback
    {
        Context context;

        public WeiboShareCallback(Context context)
        {
            this.context = context;
        }

        @Override
        public void onComplete()
        {
            ShareUtil2.showToast(context, "分享成功！", Toast.LENGTH_SHORT);
            WDMessager.getInstance().post("platform_share_success", 5);
        }

        @Override
        public void onError(UiError error)
        {
            ShareUtil2.showToast(context, "分享失败！", Toast.LENGTH_SHORT);
            WDMessager.getInstance().post("platform_share_fail", 5);
        }

        @Override
        public void onCancel()
        {
            WDMessager.getInstance().post("platform_share_cancel", 5);
        }
    }
}
