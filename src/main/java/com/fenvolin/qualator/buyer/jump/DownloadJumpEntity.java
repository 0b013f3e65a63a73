/*
 * Download target with no intent: it installs nothing through jump() and starts an APK download
 * from the info's value in onJumpFinished, and only when the value passes WDUrlCheck.isTrustUrl.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;

import com.fenvolin.qualator.buyer.util.DownloadAPK;
import com.qualator.lib.webview.util.WDUrlCheck;

public class DownloadJumpEntity extends AbsJumpEntity {

    public DownloadJumpEntity(Context context, JumpEntityInfo entity) {
        super(context, entity);
    }

    @Override
    protected void onJumpFinished(int jumpType) {
        // 只下载可信域名下的安装包
        if(mJumpEntityInfo == null || !WDUrlCheck.isTrustUrl(mJumpEntityInfo.value)){
            return;
        }

        new DownloadAPK(mContext, mJumpEntityInfo.value, null).downLoadFile();
    }

    public Intent createJumpIntent() {
        // Returning null makes jump() skip launching, so onJumpFinished is the only effect.
        return null;
    }
}
