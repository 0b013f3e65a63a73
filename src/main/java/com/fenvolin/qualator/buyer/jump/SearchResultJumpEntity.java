/*
 * Opens the search result page through a search_goods_result URI whose id is the info's value,
 * appended without encoding, and forwards any extras.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 *  搜索结果页
 */
public class SearchResultJumpEntity extends AbsJumpEntity{
    public SearchResultJumpEntity(Context context, JumpEntityInfo entity) {
        super(context, entity);
    }

    @Override
    public Intent createJumpIntent() {
        Intent jumpIntent = new Intent();
        // The value is concatenated as it is; extras are copied only when present.
        jumpIntent.setData(Uri.parse("weidianbuyer://wdb/search_goods_result?id=" + mJumpEntityInfo.value));
        if(mJumpEntityInfo.extras != null){
            jumpIntent.putExtras(mJumpEntityInfo.extras);
        }
        return jumpIntent;
    }
}
