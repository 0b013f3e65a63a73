package com.jalnelix.android.wdb.goods.bean.message;

import android.app.Activity;

/**
 * Message of a goods video to the floating player: play or stop, which video and where. Only the views of sendMessageActivity act on it.
 */
public class GoodsVideoMessage {
    public Activity sendMessageActivity;
    public boolean play;
    public String videoUrl;
    public String faceVideoUrl;
    public long position;
}
