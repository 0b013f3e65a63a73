package com.qualator.share.link;

import android.content.Context;
import android.graphics.Bitmap;

import com.qualator.share.WdShare;
import com.qualator.share.util.ShareUtil;

/**
 * 复制链接和保存分享图，以及分享打点的事件名和键。
 */
public class CopyLinkShare {

    public static final String EVENT_SHARE = "wdb_share";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SOURCE = "from";
    public static final String KEY_CHANNEL = "channel";
    public static final String CHANNEL_SAVE_IMAGE = "saveImage";

    /** 复制带渠道参数的链接，空链接不复制 */
    public static void copyLink(Context context, String url) {
        ShareUtil.shareToCopyUrl(context, url);
    }

    public static void copyLink(Context context, String url, String from, String more, String id, String channel) {
        ShareUtil.shareToCopyUrlLog(context, url, id, from, channel, more);
    }

    public static void copy(Context context, String url, String from, String more, String id, String channel) {
        copyLink(context, url, from, more, id, channel);
    }

    /**
     * 把图存到相册目录 folder，文件名为 "标题_文件名.jpg"。
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String folder, String title, String fileName) {
        WdShare.getInstance().savePictureBitmap(context, bitmap, folder, fileName, title == null ? "" : title);
    }

    public static void saveImage(Context context, Bitmap bitmap, String folder, String title, String fileName) {
        saveBitmap(context, bitmap, folder, title, fileName);
    }
}
