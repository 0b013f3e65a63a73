package com.jalnelix.android.wdb.talk.link.protocol;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Several notices pushed together; each is applied in order, on the main thread when it asks so.
 */
public class DLinkBatchNotifyContent extends DownStreamLinkMessageContent {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public List<DownStreamLinkMessageContent> contentList;

    @Override
    public String printContent() {
        return "batch of " + (contentList == null ? 0 : contentList.size());
    }

    @Override
    public void consumMessage() {
        if (contentList == null) {
            return;
        }
        boolean posted = false;
        for (final DownStreamLinkMessageContent content : contentList) {
            if ((posted || content.consumInMainThread()) && Looper.myLooper() != Looper.getMainLooper()) {
                posted = true;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        content.consumMessage();
                    }
                });
            } else {
                content.consumMessage();
            }
        }
    }
}
