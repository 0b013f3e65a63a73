package com.fenvolin.lib.im.extension.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.lib.im.extension.MsgEventProxy;
import com.fenvolin.lib.im.ui.image.MsgScanImageActivity;

/**
 * 图片消息：点击时按 ImageMsgItemViewProxy.buildClickEventData 给出的图片列表与位置打开大图浏览
 */
public class ImageMsgEvent extends MsgEventProxy {

    @Override
    public void click(Context context, Bundle param) {
        if (context == null || param == null || !param.containsKey(MsgScanImageActivity.MSG_SCAN_URLS)) {
            return;
        }
        Intent intent = new Intent(context, MsgScanImageActivity.class);
        intent.putExtras(param);
        intent.removeExtra("key_message");
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
