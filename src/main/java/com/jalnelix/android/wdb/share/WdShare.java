package com.jalnelix.android.wdb.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.jalnelix.android.wdb.share.interfaces.Sharer;
import com.jalnelix.android.wdb.share.util.ShareUtil2;

/**
 * 分享模块的入口：初始化、链接改写回调、复制到剪贴板、保存图片和三方渠道。
 */
public class WdShare {

    /** 旧分享框的图标资源，initialize 时传入 */
    public static int[] WDB_SHARE_RESOURCE = new int[20];
    /**
     * 新分享框的资源：0 分享框布局，1 渠道按钮布局，2 起为各渠道图标，顺序同 WDB_SHARE_RESOURCE，14 起为口令、转发和更多操作。
     */
    public static int[] WDB_SHARE_RESOURCE_NEW = {
            R.layout.wdb_share_new_dialog, R.layout.wdb_share_new_item,
            R.drawable.wdb_share_ic_weibo, R.drawable.wdb_share_ic_wechat,
            R.drawable.wdb_share_ic_wechat_friend, R.drawable.wdb_share_ic_qq,
            R.drawable.wdb_share_ic_qqzone, R.drawable.wdb_share_ic_link,
            R.drawable.wdb_share_ic_save, R.drawable.wdb_share_ic_poster,
            R.drawable.wdb_share_ic_wechat, R.drawable.wdb_share_ic_wd_friend,
            R.drawable.wdb_share_ic_wechat_friend, R.drawable.wdb_share_ic_more,
            R.drawable.wdb_share_ic_password, R.drawable.wdb_share_ic_forward,
            R.drawable.wdb_share_ic_group_qrcode, R.drawable.wdb_share_ic_popularize,
            R.drawable.wdb_share_ic_report, R.drawable.wdb_share_ic_home,
            R.drawable.wdb_share_ic_delete, R.drawable.wdb_share_ic_top,
            R.drawable.wdb_share_ic_cancel_top, R.drawable.wdb_share_ic_circle_square,
            R.drawable.wdb_share_ic_quit_circle, R.drawable.wdb_share_ic_circle_setting,
            R.drawable.wdb_share_ic_lottery_setting, R.drawable.wdb_share_ic_link_chatgroup,
            R.drawable.wdb_share_ic_save_all, R.drawable.wdb_share_ic_weikeduo,
            R.drawable.wdb_share_ic_help_promote};

    /** 改写分享链接的请求，结果经 ShareLinkCallback 返回 */
    public interface IShareLinkRequest {
        void requestLink(String shareUrl, ShareLinkCallback callback);
    }

    public interface ShareLinkCallback {
        void linkCallback(String shareUrl);
    }

    /** 分享框顶部入口的跳转 */
    public interface ShareTopJumpListener {
        void jump();
    }

    private IShareLinkRequest shareLinkRequest;
    private ShareTopJumpListener jumpListener;
    private volatile boolean needShowToast = true;
    private final SparseArray<Sharer> thirdSharers = new SparseArray<>();

    private WdShare() {
    }

    private static final class Holder {
        static final WdShare INSTANCE = new WdShare();
    }

    public static WdShare getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * @param qqAppId     QQ 互联的 appId
     * @param wechatAppId 微信 appId，决定 app key
     * @param weiboAppKey 微博 appKey
     * @param resources   旧分享框的图标资源
     */
    public void initialize(Context context, String shareLogoUrl, String qqAppId, String wechatAppId, String weiboAppKey,
                           int[] resources) {
        if (resources != null) {
            WDB_SHARE_RESOURCE = resources;
        }
        ShareUtil2.initWithResources(context, shareLogoUrl, qqAppId, wechatAppId, weiboAppKey, resources);
    }

    public void setShareLinkCallback(IShareLinkRequest request) {
        this.shareLinkRequest = request;
    }

    public IShareLinkRequest getShareLinkCallback() {
        return shareLinkRequest;
    }

    public void setJumpListener(ShareTopJumpListener listener) {
        this.jumpListener = listener;
    }

    public void topJumpHandler() {
        if (jumpListener != null) {
            jumpListener.jump();
        }
    }

    public boolean isNeedShowToast() {
        return needShowToast;
    }

    public void setNeedShowToast(boolean needShowToast) {
        this.needShowToast = needShowToast;
    }

    /** 注册三方渠道，id 即面板 scene 中的渠道 id */
    public void registerThirdSharer(int id, Sharer sharer) {
        thirdSharers.put(id, sharer);
    }

    public Sharer getThirdSharer(int id) {
        return thirdSharers.get(id);
    }

    /** 复制链接(带渠道 7 的参数) */
    public void shareToCopyUrl(Context context, String jumpUrl) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        String url = ShareUtil2.appendToUrl(ShareJump.addLinkParam(context, jumpUrl, 7),
                ShareJump.setWFR("&wfr=copyURL", "&wfr=BuyercopyURL"));
        shareToClipboard(context, url, "成功复制链接", "复制失败，请稍后重试");
    }

    /** 复制描述加链接 */
    public void shareToCopyUrl(Context context, String desc, String jumpUrl) {
        if (TextUtils.isEmpty(jumpUrl)) {
            shareToCopyPureUrl(context, desc);
            return;
        }
        String url = ShareUtil2.appendToUrl(ShareJump.addLinkParam(context, jumpUrl, 7),
                ShareJump.setWFR("&wfr=copyURL", "&wfr=BuyercopyURL"));
        String text = TextUtils.isEmpty(desc) ? url : desc + " " + url;
        shareToClipboard(context, text, "成功复制链接", "复制失败，请稍后重试");
    }

    public void shareToCopyUrlLog(Context context, String jumpUrl, String openFlag, String openFlagFrom,
                                  String shareChannel, String shareChannelFrom) {
        shareToCopyUrl(context, jumpUrl);
    }

    /** 复制原样的链接 */
    public void shareToCopyPureUrl(Context context, String url) {
        shareToClipboard(context, url, "成功复制链接", "复制失败，请稍后重试");
    }

    /** 复制文本 */
    public void shareToCopyText(Context context, String text) {
        shareToClipboard(context, text, "已复制", "复制失败，请稍后重试");
    }

    public void shareToClipboard(Context context, String text) {
        shareToClipboard(context, text, "已复制", "复制失败，请稍后重试");
    }

    /**
     * 复制到剪贴板，成功或失败各提示一句；空文本算失败。
     */
    public void shareToClipboard(Context context, String text, String successTip, String failTip) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            ShareUtil2.showToast(context, failTip, Toast.LENGTH_SHORT);
            return;
        }
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("share", text));
            ShareUtil2.showToast(context, successTip, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            ShareUtil2.showToast(context, failTip, Toast.LENGTH_SHORT);
        }
    }

    /** 下载图片并存到相册目录 savePath */
    public void savePicture(Context context, String imgUrl, String savePath, String productId, String shopName) {
        if (TextUtils.isEmpty(imgUrl)) {
            ShareUtil2.showToast(context, "无法保存图片，请稍候重试", Toast.LENGTH_SHORT);
            return;
        }
        ShareUtil2.shareImageFromUrl(context, imgUrl, savePath, imgUrl, fileNamePrefix(shopName, productId));
    }

    public void savePictureBitmap(Context context, Bitmap bitmap, String savePath, String productId, String shopName) {
        if (bitmap == null) {
            ShareUtil2.showToast(context, "无法保存图片，请稍候重试", Toast.LENGTH_SHORT);
            return;
        }
        ShareUtil2.saveBitmapToGallery(context, bitmap, savePath, productId == null ? "" : productId,
                fileNamePrefix(shopName, productId));
    }

    /** 文件名前缀：店名，没有时用商品 id */
    private static String fileNamePrefix(String shopName, String productId) {
        if (!TextUtils.isEmpty(shopName)) {
            return shopName;
        }
        return productId == null ? "" : productId;
    }
}
