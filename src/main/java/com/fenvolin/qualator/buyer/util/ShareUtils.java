package com.fenvolin.qualator.buyer.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.share.WdShare;
import com.qualator.share.ShareHelper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;

/**
 * The share dialog's channels, handed on to the share library (ShareHelper: 1 WeChat friend,
 * 2 moments, 3 QQ, 4 Qzone, 5 Weibo), the clipboard and the gallery.
 */
public class ShareUtils {

    /** What a share carries: its text, image, link and the report fields the share library logs. */
    public static class ShareParams {
        public int from;
        public String title;
        public String desc;
        public Bitmap imageBitmap;
        public String imageUrl;
        public String jumpUrl;
        public String reportType;
        public String reportId;
        public String reportMore;
        public String webviewType;
    }

    private static void share(Activity activity, ShareParams params, int type) {
        ShareHelper.share(activity, params.title, params.desc, params.imageUrl, params.jumpUrl, type,
                params.reportType, params.reportMore, params.reportId);
    }

    public static void shareToWeixin(Activity activity, ShareParams params) {
        share(activity, params, 1);
    }

    public static void shareToMoments(Activity activity, ShareParams params) {
        share(activity, params, 2);
    }

    public static void shareToQQ(Activity activity, ShareParams params, IUiListener listener) {
        share(activity, params, 3);
    }

    public static void shareToQzone(Activity activity, ShareParams params, IUiListener listener) {
        share(activity, params, 4);
    }

    public static void shareToWeibo(Activity activity, SsoHandler ssoHandler, ShareParams params) {
        share(activity, params, 5);
    }

    /** Puts the share's link on the clipboard and shows the text given; an empty link does nothing. */
    public static void copyUrl(Context context, ShareParams params, String text) {
        if (TextUtils.isEmpty(params.jumpUrl)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(params.jumpUrl);
        ToastManager.appDefaultToast(context, text);
    }

    /** Saves the share's picture (its bitmap, else the image at its URL) to the gallery. */
    public static void saveImage(Context context, ShareParams params) {
        if (params.imageBitmap != null) {
            WdShare.getInstance().savePictureBitmap(context, params.imageBitmap, "qualator", null,
                    params.title == null ? "" : params.title);
        } else if (!TextUtils.isEmpty(params.imageUrl)) {
            WdShare.getInstance().savePicture(context, params.imageUrl, "qualator", null, params.title);
        }
    }
}
