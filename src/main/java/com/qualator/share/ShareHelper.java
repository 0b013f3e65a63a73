package com.qualator.share;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 分享的入口，转给 ShareJump。图片模式下朋友圈只分享图片，不带链接。
 */
public class ShareHelper {

    private boolean imageMode;

    /** 为 true 时分享 imageUrl 的图片而不是链接 */
    public void setImageMode(boolean imageMode) {
        this.imageMode = imageMode;
    }

    public void share(Context context, String title, String content, String imageUrl, String jumpUrl, int type,
                      String reportType, String reportMore, String requestID, Bitmap bitmap, String imagePath,
                      String miniProgramPath, String miniProgramId, boolean withShareTicket) {
        ShareJump.share(context, title, content, imageUrl, imageMode ? "" : jumpUrl, type, reportType, reportMore,
                requestID, bitmap, imagePath, miniProgramPath, miniProgramId, withShareTicket);
    }

    public static void share(Context context, String title, String content, String imageUrl, String jumpUrl, int type) {
        ShareJump.share(context, title, content, imageUrl, jumpUrl, type);
    }

    public static void share(Context context, String title, String content, String imageUrl, String jumpUrl, int type,
                             String reportType, String reportMore, String requestID) {
        ShareJump.share(context, title, content, imageUrl, jumpUrl, type, reportType, reportMore, requestID);
    }

    /** 分享一张图(微信好友 10、朋友圈 11) */
    public static void shareBitmap(Context context, Bitmap bitmap, int type, String reportType, String reportMore,
                                   String requestID) {
        ShareJump.share(context, bitmap, type, reportType, reportMore, requestID);
    }

    public static void shareImage(Context context, Bitmap bitmap, int type, String reportType, String reportMore,
                                  String requestID) {
        shareBitmap(context, bitmap, type, reportType, reportMore, requestID);
    }
}
