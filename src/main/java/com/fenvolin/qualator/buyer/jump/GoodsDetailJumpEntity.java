/*
 * Opens the goods detail page through a goods_detail URI whose itemId is the info's value, and
 * gives a promotion title when the info has none.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 商品详情
 */
public class GoodsDetailJumpEntity extends AbsJumpEntity {

    public GoodsDetailJumpEntity(Context context, JumpEntityInfo entity) {
        super(context, entity);
    }

    @Override
    protected String createTitle() {
        String title = mJumpEntityInfo.title;
        if (TextUtils.isEmpty(title)) {
            title = "亲，您收藏的商品正在促销哟";
        }
        return title;
    }

    @Override
    public Intent createJumpIntent() {
        Intent jumpIntent = new Intent();
        // The value is concatenated as it is, with no encoding, and extras are copied only when
        // present.
        jumpIntent.setData(Uri.parse("weidianbuyer://wdb/goods_detail?itemId=" + mJumpEntityInfo.value));
        if (mJumpEntityInfo.extras != null) {
            jumpIntent.putExtras(mJumpEntityInfo.extras);
        }
        return jumpIntent;
    }
}
