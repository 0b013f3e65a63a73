/*
 * Opens the shop detail page through a shop_detail URI carrying the info's value and subId, and
 * gives a default title when the info has none.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 店铺详情
 */
public class ShopDetailJumpEntity extends AbsJumpEntity {

    public ShopDetailJumpEntity(Context context, JumpEntityInfo entity) {
        super(context, entity);
    }

    @Override
    protected String createTitle() {
        String title = mJumpEntityInfo.title;
        if (TextUtils.isEmpty(title)) {
            title = "亲，又发现一个好店铺";
        }
        return title;
    }

    @Override
    public Intent createJumpIntent() {
        Intent jumpIntent = new Intent();
        // Both values are concatenated as they are, without encoding.
        jumpIntent.setData(Uri.parse("weidianbuyer://wdb/shop_detail?shopId=" + mJumpEntityInfo.value + "&subid=" + mJumpEntityInfo.subId));

        if (mJumpEntityInfo.extras != null) {
            jumpIntent.putExtras(mJumpEntityInfo.extras);
        }
        return jumpIntent;
    }
}
