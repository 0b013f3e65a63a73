package com.fenvolin.lib.im.extension;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 点击、长按一条消息时的处理；param 里 key_message 为这条消息
 */
public abstract class AbsMsgEvent {

    public abstract void onClick(Context context, Bundle param);

    /**
     * 处理了长按时返回 true
     */
    public abstract boolean onLongClick(Context context, View v, Bundle param);
}
