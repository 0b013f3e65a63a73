package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 一种消息的点击处理：消息体、头像、发送失败标记的点击与长按；参数由消息行打包成 Bundle
 */
public interface MsgEvent {

    void onClick(Context context, Bundle params);

    boolean onLongClick(Context context, View view, Bundle params);

    boolean onHeadLongClick(Context context, View view, Bundle params);

    void onHeadClick(Context context, View view, Bundle params);

    void onErrorClick(Context context, View view, Bundle params);
}
