/*
 * Decorates share titles and opens the shared ShareDialog with a fixed list of share items.
 * decorateTitle rewrites a title from a content type and an optional type. Each show method fills
 * an array of eight items, starting with a fixed set and optionally appending up to three more,
 * and shows a new dialog built from it.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.content.Context;

import com.jalnelix.android.wdb.share.view.ShareDialog;

/**
 * @Desc 分享dialog有关的辅助类
 */

public class ShareDialogHelper {
    /**
     * A null type or any other contentType leaves title unchanged. For contentType 2, type 3
     * prefixes "【userName】" and type 4 replaces the title with userName. For contentType 5, types
     * 3 and 4 both prefix. For example, "Hi" by "Ann" with contentType 2 and type 4 becomes "Ann".
     */
    public static String decorateTitle(String title, String userName, int contentType, Integer type) {
        if (null != type) {
            if (contentType == 2) {
                if (type == 3) {
                    title = "【" + userName + "】" + title;
                } else if ((type == 4)) {
                    title = userName;
                }
            } else if (contentType == 5){
                if ((type == 3) || (type == 4)) {
                    title = "【" + userName + "】" + title;
                }
            }
        }
        return title;
    }

    public static void showShareDialog(final Context context, final ShareDialog.OnShareListener onmShareListener, boolean canDraw, boolean canStatus, boolean canQuote) {
        ShareDialog.ShareItem[] shareItems = new ShareDialog.ShareItem[8];
        shareItems[0] = ShareDialog.getShareItem(1);
        shareItems[1] = ShareDialog.getShareItem(2);
        shareItems[2] = ShareDialog.getShareItem(3);
        shareItems[3] = ShareDialog.getShareItem(4);
        shareItems[4] = ShareDialog.getShareItem(5);
        // Five fixed items plus at most three optional ones bring cursor to 8, the array length at
        // most; with fewer flags the trailing slots stay null.
        int cursor = 5;
        if (canDraw) {
            shareItems[cursor++] = ShareDialog.getShareItem(6);
        }
        if (canStatus) {
            shareItems[cursor++] = ShareDialog.getShareItem(7);
        }
        if (canQuote) {
            shareItems[cursor++] = ShareDialog.getShareItem(12);
        }

        ShareDialog dialog = new ShareDialog(context, shareItems, onmShareListener);
        dialog.show();
    }

    public static void showSecondaryShareDialog(final Context context, final ShareDialog.OnShareListener onmShareListener, boolean canDraw, boolean canStatus, boolean canQuote) {
        ShareDialog.ShareItem[] shareItems = new ShareDialog.ShareItem[8];
        // Differs from showShareDialog only in its first two items.
        shareItems[0] = ShareDialog.getShareItem(13);
        shareItems[1] = ShareDialog.getShareItem(17);
        shareItems[2] = ShareDialog.getShareItem(3);
        shareItems[3] = ShareDialog.getShareItem(4);
        shareItems[4] = ShareDialog.getShareItem(5);
        int cursor = 5;
        if (canDraw) {
            shareItems[cursor++] = ShareDialog.getShareItem(6);
        }
        if (canStatus) {
            shareItems[cursor++] = ShareDialog.getShareItem(7);
        }
        if (canQuote) {
            shareItems[cursor++] = ShareDialog.getShareItem(12);
        }

        ShareDialog dialog = new ShareDialog(context, shareItems, onmShareListener);
        dialog.show();
    }

    public static void showSimpleShareDialog(final Context context, final ShareDialog.OnShareListener onmShareListener) {
        ShareDialog.ShareItem[] shareItems = new ShareDialog.ShareItem[8];
        shareItems[0] = ShareDialog.getShareItem(1);
        shareItems[1] = ShareDialog.getShareItem(2);
        shareItems[2] = ShareDialog.getShareItem(3);
        shareItems[3] = ShareDialog.getShareItem(4);
        // Seven fixed items and no optional ones; the eighth slot stays null.
        shareItems[4] = ShareDialog.getShareItem(15);
        shareItems[5] = ShareDialog.getShareItem(5);
        shareItems[6] = ShareDialog.getShareItem(6);
        ShareDialog dialog = new ShareDialog(context, shareItems, onmShareListener);
        dialog.show();
    }
}
