package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;

import com.fenvolin.qualator.buyer.util.DownloadAPK;

public class DownloadJumpEntity extends AbsJumpEntity {

    public DownloadJumpEntity(Context context, JumpEntityInfo entity) {
        super(context, entity);
    }

    @Override
    protected void onJumpFinished(int jumpType) {
        if(mJumpEntityInfo == null){
            return;
        }

        new DownloadAPK(mContext, mJumpEntityInfo.value, null).downLoadFile();
    }

    public Intent createJumpIntent() {
        return null;
    }
}
