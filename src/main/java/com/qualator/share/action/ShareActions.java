package com.qualator.share.action;

import android.content.Context;

import com.qualator.share.WdShare;
import com.qualator.share.util.ShareUtil;

/**
 * 保存图片和复制链接两个非平台的分享动作。
 */
public final class ShareActions {

    private ShareActions() {
    }

    /** 下载 imageUrl 存到相册目录 folder */
    public static void shareImage(Context context, String imageUrl, String folder, String productId, String shopName) {
        WdShare.getInstance().savePicture(context, imageUrl, folder, productId, shopName == null ? "" : shopName);
    }

    public static void copyLink(Context context, String url, String from, String more, String id, String channel) {
        ShareUtil.shareToCopyUrlLog(context, url, id, from, channel, more);
    }
}
