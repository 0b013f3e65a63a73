/*
 * Sets up the share module and offers copy-link and image-save actions. The initialize methods
 * write app keys, logo URL and resource ids into ShareUtil statics that the share screens read
 * later; initializeShareLog does the same for logging keys. shareToCopyUrl runs the link through
 * ShareJump.addLinkParam before copying it. savePicture fetches an image asynchronously and hands
 * the bitmap to savePictureBitmap, which writes a JPEG under the SD root and asks the media
 * scanner to index it.
 */
package com.qualator.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.qualator.share.util.ShareFileUtil;
import com.qualator.share.util.ShareUtil;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

import java.io.File;

/**
 * 分享主类 - 初始化
 */
public class WdShare {

    /**
     * Copied from ShareUtil once, when the singleton is created; later changes made by
     * initializeShareLog or setPathTracker are not reflected in these fields.
     */
    public String APP_SHARE_LOG_VALUE = ShareUtil.APP_SHARE_LOG_VALUE;
    public String APP_SHARE_LOG_KEY_ID = ShareUtil.APP_SHARE_LOG_KEY_ID;
    public String APP_SHARE_LOG_KEY_FROM = ShareUtil.APP_SHARE_LOG_KEY_FROM;
    public String APP_SHARE_LOG_KEY_CHANNEL = ShareUtil.APP_SHARE_LOG_KEY_CHANNEL;

    public String APP_SHARE_LOG_KEY_SHARE_RELATIN = ShareUtil.APP_SHARE_LOG_KEY_SHARE_RELATIN;
    public String APP_SHARE_LOG_KEY_SHARE_RELATIN_VALUE = ShareUtil.APP_SHARE_LOG_KEY_SHARE_RELATIN_VALUE;

    public String QQ_LOG = ShareUtil.QQ_LOG;
    public String QQ_ZONE_LOG = ShareUtil.QQ_ZONE_LOG;
    public String WEIXIN_LOG = ShareUtil.WEIXIN_LOG;
    public String WEIXIN_FRIEND_GROUP_LOG = ShareUtil.WEIXIN_FRIEND_GROUP_LOG;
    public String WEIBO_LOG = ShareUtil.WEIBO_LOG;
    public String QRCODE_LOG = ShareUtil.QRCODE_LOG;

    /**
     * Only stored and returned here; callers own the array and it is not copied.
     */
    private static int[] INIT_ITEMS;

    private WdShare() {
    }

    public static int[] getInitItems() {
        return INIT_ITEMS;
    }

    public static void setInitItems(int[] initItems) {
        INIT_ITEMS = initItems;
    }

    /**
     * 线程安全
     * @return
     */
    public static final WdShare getInstance() {
        // The holder class is initialized by the JVM on first access, so the instance is created
        // once, on the first call.
        return WdTransactionHolder.INSTANCES;
    }

    private static final class WdTransactionHolder {
        public static final WdShare INSTANCES = new WdShare();
    }

    /**
     * 初始化
     * @param context 上下文
     * @param shareLogoUrl 应用icon
     * @param appIDQQ QQ分享key
     * @param appIDWeixin 微信key
     * @param appIDWeibo 微博key
     */
    public void initialize(Context context, String shareLogoUrl, String appIDQQ, String appIDWeixin, String appIDWeibo) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // retained.
        ShareUtil.mAppContext = context.getApplicationContext();
        // The app name is derived from the Weixin id; ShareJump compares it to "wdbuyer" to choose
        // buyer wfr tags and the share_relation tracker.
        ShareUtil.setAppName(appIDWeixin);
        ShareUtil.saveLogoUrl(context, shareLogoUrl);
        ShareUtil.saveRList(context, ShareUtil.shareR);
        ShareUtil.APP_ID_QQ = appIDQQ;
        ShareUtil.APP_ID_WEIXIN = appIDWeixin;
        ShareUtil.APP_ID_WEIBO = appIDWeibo;
    }

    /**
     * 初始化资源文件
     *
     * @param context      上下文
     * @param shareLogoUrl 应用icon
     * @param appIDQQ      QQ分享key
     * @param appIDWeixin  微信key
     * @param appIDWeibo   微博key
     * @param shareR       资源ID
     */
    public void initialize(Context context, String shareLogoUrl, String appIDQQ, String appIDWeixin, String appIDWeibo, int[] shareR) {
        // Set before delegating so saveRList in the other overload saves this array instead of the
        // previous one.
        ShareUtil.shareR = shareR;
        initialize(context, shareLogoUrl, appIDQQ, appIDWeixin, appIDWeibo);
    }

    /**
     * 初始化日志ID，Key
     * @param appLog APP_SHARE_LOG_VALUE
     * @param qq QQ_LOG
     * @param qqZone QQ_ZONE_LOG
     * @param weixin WEIXIN_LOG
     * @param weixinCircle WEIXIN_FRIEND_GROUP_LOG
     * @param weibo WEIBO_LOG
     * @param qrCode QRCODE_LOG
     * @param app_share_id APP_SHARE_LOG_KEY_ID
     * @param app_share_from APP_SHARE_LOG_KEY_FROM
     * @param app_share_channel APP_SHARE_LOG_KEY_CHANNEL
     */
    public void initializeShareLog(String appLog, String qq, String qqZone,
                                   String weixin, String weixinCircle, String weibo,
                                   String qrCode, String app_share_id, String app_share_from,
                                   String app_share_channel) {
        // An empty appLog leaves isUTInit as it was; this method never resets it to false.
        if (!TextUtils.isEmpty(appLog)) {
            ShareUtil.isUTInit = true;
        }
        ShareUtil.APP_SHARE_LOG_VALUE = appLog;
        ShareUtil.QQ_LOG = qq;
        ShareUtil.QQ_ZONE_LOG = qqZone;
        ShareUtil.WEIXIN_LOG = weixin;
        ShareUtil.WEIXIN_FRIEND_GROUP_LOG = weixinCircle;
        ShareUtil.WEIBO_LOG = weibo;
        ShareUtil.QRCODE_LOG = qrCode;
        ShareUtil.APP_SHARE_LOG_KEY_ID = app_share_id;
        ShareUtil.APP_SHARE_LOG_KEY_FROM = app_share_from;
        ShareUtil.APP_SHARE_LOG_KEY_CHANNEL = app_share_channel;
    }

    public void shareToCopyUrl(Context context, String jumpUrl) {
        // An empty URL copies nothing and shows no toast.
        if (!TextUtils.isEmpty(jumpUrl)) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Uses channel 7 for link parameters and appends a complete "&wfr=..." string chosen
            // by app name, for example "&wfr=BuyercopyURL" in the buyer app.
            cm.setText(ShareUtil.shareURL(ShareJump.addLinkParam(context, jumpUrl, 7),ShareJump.setWFR("&wfr=copyURL", "&wfr=BuyercopyURL")));
            ShareUtil.makeToast(context, "成功复制链接", 0).show();
        }
    }

    public void shareToCopyUrlLog(Context context, String jumpUrl, String openFlag, String openFlagFrom, String shareChannel, String shareChannelFrom) {
       // The logging arguments are ignored; the result is the same as shareToCopyUrl.
       shareToCopyUrl(context,jumpUrl);
    }

    /**
     * 保存图片 - 根据图片地址
     *
     * @param context      上下文
     * @param imgUrl       图片地址
     * @param savePath     相册目录名称
     * @param mProductID   ProductID
     * @param shopName     店铺名称
     */
    public void savePicture(final Context context, String imgUrl, final String savePath, final String mProductID, final String shopName) {

        // Checked before fetching so no download starts when there is nowhere to write;
        // savePictureBitmap checks again because it can be called directly.
        if (TextUtils.isEmpty(ShareFileUtil.getSdRootPath())) {
            ShareUtil.makeToast(context, "SD卡目前不可用，无法保存，请检查后重试", Toast.LENGTH_LONG).show();
            return;
        }

        WdImageFetchListener listener = new WdImageFetchListener() {

            @Override
            public void onFetchSuccess(String imgUrl, Bitmap mBitmap) {
                // Runs from the fetch callback; the image is saved only when the download
                // succeeds.
                savePictureBitmap(context, mBitmap, savePath, mProductID, shopName);
            }

            @Override
            public void onFetchFailed(String imgUrl) {
                ShareUtil.makeToast(context, "无法保存图片，请稍候重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCanceled(String imgUrl) {
                // A cancelled fetch shows the same message as a failed one.
                ShareUtil.makeToast(context, "无法保存图片，请稍候重试", Toast.LENGTH_SHORT).show();
            }
        };

        WdFetcherBuilder.newBuilderWithSource(Uri.parse(imgUrl))
                .setCallBack(listener)
                .setFetchBehavior(new FetchImgForCallback())
                .build()
                .performFetch();
    }

    /**
     * 保存图片 - 根据图片Bitmap类型
     *
     * @param context      上下文
     * @param mBitmap      图片Bitmap
     * @param savePath     相册目录名称
     * @param mProductID   ProductID
     * @param shopName     店铺名称
     */
    public void savePictureBitmap(final Context context, final Bitmap mBitmap, final String savePath, final String mProductID, final String shopName) {
        String sdRoot = ShareFileUtil.getSdRootPath();

        if (TextUtils.isEmpty(sdRoot)) {
            ShareUtil.makeToast(context, "SD卡目前不可用，无法保存，请检查后重试", Toast.LENGTH_LONG).show();
            return;
        }

        String path = sdRoot + File.separator + savePath;
        // Slashes in the shop name become dashes so they do not create subdirectories; for example
        // shop "A/B" gives "A-B_" followed by the formatted product id and ".jpg".
        String fileName = shopName.replaceAll("/", "-") + "_" + ShareFileUtil.formatFileName(mProductID) + ".jpg";
        boolean on = ShareUtil.saveFile(path, fileName, ShareFileUtil.bitmapToBytes(mBitmap));
        if (on) {
            ShareUtil.makeToast(context, "图片已经保存，请到手机相册【" + savePath + "】中查看", Toast.LENGTH_SHORT).show();
            File file = new File(path, fileName);
            if (file.exists()) {
                // The broadcast asks the media scanner to index the new file so it shows up in the
                // gallery.
                Uri uri = Uri.fromFile(file);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        } else {
            // A failed write shows the same storage message as a missing SD root.
            ShareUtil.makeToast(context, "SD卡目前不可用，无法保存，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }
}
