/*
 * Saves the share image to the gallery instead of sending it to another app. A bitmap in memory is
 * written directly; otherwise the image at imageUrl is fetched and saved, and shareEnd is handed
 * to those ShareUtil2 helpers. A success event is posted as soon as the save has been started.
 */
package com.jalnelix.android.wdb.share.sharer;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.android.wdb.share.util.ShareUtil2;

public class PosterSharer extends AbsSharer {

    private static final String DEFAULT_TYPE = "poster";

    @Override
    public int shareType() {
        return 0;
    }

    @Override
    public int shareRes() {
        return 0;
    }

    @Override
    public String shareName() {
        return null;
    }

    @Override
    public void setOnShareCallbackListener(OnShareCallbackListener listener) {
    }

    @Override
    public String getSharerName() {
        return ShareUtil2.downloadPicPlatform;
    }

    @Override
    protected boolean onShare(Context context, ShareInfo shareInfo, int position, ShareEnd shareEnd) {
        if (shareInfo == null) {
            return false;
        }

        String itemId = shareInfo.id;
        // Without an id, the current time in milliseconds names the saved item.
        if (TextUtils.isEmpty(itemId)) {
            itemId = String.valueOf(System.currentTimeMillis());
        }
        String pageName = DEFAULT_TYPE;
        // The page name comes only from a type of exactly two underscore-separated parts. For
        // example, "share_shop" gives "shop", while "a_b_c" (three parts) or a type with no
        // underscore keeps "poster".
        if (!TextUtils.isEmpty(shareInfo.type) && shareInfo.type.contains("_")) {
            String[] splits = shareInfo.type.split("_");
            if (splits.length == 2) {
                pageName = splits[1];
            }
        }
        if (shareInfo.image != null) {
            ShareUtil2.saveBitmapToGalleryWithCallback(context, shareInfo.image, "qualator", itemId, pageName, shareEnd);
        } else {
            ShareUtil2.saveRemoteImage(context, shareInfo.imageUrl, "qualator", itemId, pageName, shareEnd);
        }

        WDMessager.getInstance().post("platform_share_success", position);

        return false;
    }

    @Override
    public boolean isNeedDownloadImage() {
        return false;
    }
}
