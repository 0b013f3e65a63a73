/*
 * Copies share content to the clipboard through WdShare instead of opening another app. Platform 6
 * copies a link and platform 16 copies text, and each is narrowed further by the panel type.
 * onShare always ends the share and returns false.
 */
package com.jalnelix.android.wdb.share.sharer;

import android.content.Context;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.android.wdb.share.util.ShareUtil2;

public class CopyLinkSharer extends AbsSharer {

    @Override public String getSharerName() {
        return ShareUtil2.copyPlatform;
    }


    @Override protected boolean onShare(Context context, ShareInfo info, int platform, ShareEnd shareEnd) {
        if (platform == 6) {
            copyUrl(context, info);
        } else if (platform == 16) {
            copyText(context, info);
        }

        // Posted whether or not anything was copied, so listeners see a success even for an
        // unmatched platform or panel type.
        WDMessager.getInstance().post("platform_share_success", platform);

        if (shareEnd != null) {
            shareEnd.end();
        }
        return false;
    }

    // 复制链接
    private void copyUrl(Context context, ShareInfo shareInfo) {

        // Panel type 1 copies the description together with jumpUrl; types 3 and 4 pass only the
        // description; any other type copies nothing.
        if (shareInfo.sharePanelType == 1) {
            // desc appendUrl to copy
            WdShare.getInstance().shareToCopyUrl(context, shareInfo.description, shareInfo.jumpUrl);
        } else if (shareInfo.sharePanelType == 3 || shareInfo.sharePanelType == 4) {
            WdShare.getInstance().shareToCopyPureUrl(context, shareInfo.description);
        }
    }

    // 复制描述文本
    private void copyText(Context context, ShareInfo shareInfo) {
        // Only panel types 3 and 4 copy anything here.
        if (shareInfo.sharePanelType == 1) {
        } else if (shareInfo.sharePanelType == 3 || shareInfo.sharePanelType == 4) {
            WdShare.getInstance().shareToCopyText(context, shareInfo.description);
        }
    }

    @Override public int shareType() {
        return 0;
    }

    @Override public int shareRes() {
        return 0;
    }

    @Override public String shareName() {
        return null;
    }

    @Override public void setOnShareCallbackListener(OnShareCallbackListener callback) {

    }

    @Override public boolean isNeedDownloadImage() {
        return false;
    }
}
