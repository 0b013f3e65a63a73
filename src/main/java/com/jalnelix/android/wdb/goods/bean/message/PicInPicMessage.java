package com.jalnelix.android.wdb.goods.bean.message;

import android.app.Activity;

/**
 * Message of the floating video back to the head video: where playing stopped, or that it finished. Only the views of sendMessageActivity act on it.
 */
public class PicInPicMessage {
    public Activity sendMessageActivity;
    public boolean videoFinish;
    public long position;
}
