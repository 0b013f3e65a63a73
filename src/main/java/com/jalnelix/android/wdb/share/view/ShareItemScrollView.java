/*
 * Shows ShareItems as a horizontally scrolling row of ShareView cards on top of
 * HomeHorizontalScrollView. setShareItems stores the count and the shared click listener, then
 * passes the list to setDatas. updateView binds each item's icon, label, share type tag and
 * listener to its card.
 */
package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class ShareItemScrollView extends HomeHorizontalScrollView<ShareDialog.ShareItem, ShareView> {

    /**
     * 卡片数量
     */
    public int cardNum;
    /**
     * One listener shared by every card. Cards tell themselves apart by the share type stored in
     * their tag.
     */
    public View.OnClickListener itemClick;

    public ShareItemScrollView(Context context) {
        this(context, null);
    }

    public ShareItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareItems(List<ShareDialog.ShareItem> data, OnClickListener itemClick) {
        // A null or empty list returns early and leaves the previous cards, count and listener in
        // place.
        if (data == null || data.isEmpty()) {
            return;
        }
        cardNum = data.size();
        // Stored before setDatas so that cards bound from this list get the new listener.
        this.itemClick = itemClick;
        setDatas(data);
    }

    @Override
    public ShareView createChildView(Context mContext, int vIndex) {
        return new ShareView(mContext, vIndex);
    }


    @Override
    public void updateView(ShareView shareView, ShareDialog.ShareItem shareItem, int position) {
        if (shareItem == null) {
            return;
        }
        shareView.setShareInfo(shareItem.iconResId, shareItem.name);
        shareView.setTag(shareItem.shareType);
        shareView.setOnClickListener(itemClick);
        // Only the promote-work and help-promote types show the extra icon text. Every other type
        // hides it, which also clears it on a reused card.
        if (shareItem.shareType == ShareDialog.SHARE_TYPE_SKIP_POPULAR
                || shareItem.shareType == ShareDialog.OTHER_WEI_KE_DUO) {
            shareView.setIconTextVisible(View.VISIBLE);
        } else {
            shareView.setIconTextVisible(View.GONE);
        }
    }
}
