/*
 * Turns a finished jump into a share and builds no intent. The jump's extras are URL-decoded as
 * UTF-8 into a ShareUtil.ShareInfo and passed to AppUtil.shareJump. The title, content and img
 * extras fill the text and image. The url extra fills the link unless jumpType is 40, and an empty
 * link falls back to enter_from with "LINK_" removed.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.share.util.ShareUtil;

import java.net.URLDecoder;

public class ShareJumpEntity2 extends AbsJumpEntity{

    Context context;

    public ShareJumpEntity2(Context context, JumpEntityInfo info) {
        super(context, info);
        this.context = context;
    }

    @Override
    public void onJumpFinished(int resultCode) {
        if (mJumpEntityInfo == null) {
            return;
        }
        Bundle shareBundle = mJumpEntityInfo.extras;
        ShareUtil.ShareInfo shareInfo = new ShareUtil.ShareInfo();

        // URLDecoder.decode throws on a null string, so a missing extra (or a missing bundle)
        // stops filling the later fields, and then nothing is shared.
        try {
            shareInfo.title = URLDecoder.decode(shareBundle.getString("title"),"utf-8");
            shareInfo.desc = URLDecoder.decode(shareBundle.getString("content"),"utf-8");
            shareInfo.imageUrl = URLDecoder.decode(shareBundle.getString("img"), "utf-8");
            // Jump type 40 ignores the url extra, so its link always comes from enter_from; e.g.
            // enter_from "LINK_abc" gives jumpUrl "abc".
            shareInfo.jumpUrl = (40 == mJumpEntityInfo.jumpType)
                    ?null
                    :URLDecoder.decode(shareBundle.getString("url"), "utf-8");
            if(TextUtils.isEmpty(shareInfo.jumpUrl)){
                shareInfo.jumpUrl = URLDecoder.decode(shareBundle.getString("enter_from"), "utf-8").replace("LINK_","");
            }

            shareInfo.reportType = "wap";
            shareInfo.reportId = shareInfo.jumpUrl;
        }
        catch (Exception e){
            Log.e("shareException",""+e);
            return;
        }

        // Scene "1" shares with mode 2; any other or missing scene uses mode 1.
        if("1".equals(shareBundle.get("scene"))){
            AppUtil.shareJump(shareInfo, 2);
        }else{
            AppUtil.shareJump(shareInfo, 1);
        }
    }

    @Override
    public Intent createJumpIntent() {
        return null;
    }
}
