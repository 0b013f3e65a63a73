package com.qualator.share;

import android.content.Context;

/**
 * 链接分享的入口，转给 ShareJump。
 */
public final class ShareManager {

    private ShareManager() {
    }

    public static void share(Context context, String title, String content, String imageUrl, String jumpUrl, int type,
                             String reportType, String reportMore, String requestID) {
        ShareJump.share(context, title, content, imageUrl, jumpUrl, type, reportType, reportMore, requestID);
    }
}
