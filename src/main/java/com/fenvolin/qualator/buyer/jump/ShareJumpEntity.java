/*
 * Share action with no intent: in onJumpFinished it URL-decodes the title, text, image and link
 * from the extras and passes them to AppUtil.shareJump. The second argument depends on the "scene"
 * extra.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.share.util.ShareUtil;

import java.net.URLDecoder;

public class ShareJumpEntity extends AbsJumpEntity {

    public ShareJumpEntity(Context context, JumpEntityInfo entity) {
        super(context, entity);
    }

    @Override
    public void onJumpFinished(int jumpType) {
        if(mJumpEntityInfo == null){
            return;
        }

        Bundle bundle = mJumpEntityInfo.extras;

        // title, content, img and url must all be present, because decoding a null throws. Any
        // failure logs and returns without sharing.
        ShareUtil.ShareInfo shareInfo = new ShareUtil.ShareInfo();

        try {
            shareInfo.title = URLDecoder.decode(bundle.getString("title"), "utf-8");
            shareInfo.desc = URLDecoder.decode(bundle.getString("content"), "utf-8");
            shareInfo.imageUrl = URLDecoder.decode(bundle.getString("img"), "utf-8");
            shareInfo.jumpUrl = URLDecoder.decode(bundle.getString("url"),"utf-8");
        }catch (Exception e){
            Log.e("shareException", "" + e);
            return;
        }

        shareInfo.reportType = "wap";
        // The decoded link doubles as the report ID.
        shareInfo.reportId = shareInfo.jumpUrl;
        // Only the string "1" selects 4; a missing or any other scene value selects 3.
        if("1".equals(bundle.get("scene"))){
            AppUtil.shareJump(shareInfo, 4);
        }else {
            AppUtil.shareJump(shareInfo, 3);
        }
    }

    @Override
    public Intent createJumpIntent() {
        // With no intent, jump() launches nothing and goes straight to onJumpFinished.
        return null;
    }
}
