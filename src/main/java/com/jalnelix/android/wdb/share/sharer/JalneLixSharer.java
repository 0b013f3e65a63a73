/*
 * Hands a ShareInfo to JalneLixShareHelper as a JalneLixShare, then reports success and ends the
 * share without waiting for any result from the helper. buildJalneLixShare maps the info's type to
 * a tag and copies the title, image URL and jump URL into the builder; the other overrides return
 * fixed values.
 */
package com.jalnelix.android.wdb.share.sharer;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.share.JalneLixShare;
import com.jalnelix.android.wdb.share.JalneLixShareHelper;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.android.wdb.share.util.ShareUtil2;

/**
 * Shares into JalneLix through JalneLixShareHelper.
 */
public class JalneLixSharer extends AbsSharer {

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
        return ShareUtil2.wdFriendPlatform;
    }

    @Override
    protected boolean onShare(Context context, ShareInfo shareInfo, int position, ShareEnd shareEnd) {
        // The success event is posted right after toShare returns, carrying the caller's position,
        // and shareEnd is ended in the same call.
        JalneLixShareHelper.toShare(buildJalneLixShare(shareInfo), context);
        WDMessager.getInstance().post("platform_share_success", position);
        if (shareEnd != null) {
            shareEnd.end();
        }
        return false;
    }

    private JalneLixShare buildJalneLixShare(ShareInfo shareInfo) {
        // A null or empty title becomes "", so the builder never receives null content.
        String title = !TextUtils.isEmpty(shareInfo.title) ? shareInfo.title : "";
        JalneLixShare.FixTag fixTag;
        // Type picks the tag: "item" gets a product tag from the description (null or empty
        // becomes ""), "shop" gets a shop tag, and any other type, null included, gets a share tag
        // whose second argument is the raw description, possibly null.
        if ("item".equals(shareInfo.type)) {
            fixTag = JalneLixShare.FixTag.getProductTag(!TextUtils.isEmpty(shareInfo.description) ? shareInfo.description : "");
        } else if ("shop".equals(shareInfo.type)) {
            fixTag = JalneLixShare.FixTag.getShopTag();
        } else {
            fixTag = JalneLixShare.FixTag.getShareTag("", shareInfo.description);
        }
        JalneLixShare.Builder builder = new JalneLixShare.Builder();
        builder.setContent(title).setTag(fixTag).setPicUrl(shareInfo.imageUrl).setJumpUrl(shareInfo.jumpUrl);
        return builder.build();
    }

    @Override
    public boolean isNeedDownloadImage() {
        return false;
    }
}
