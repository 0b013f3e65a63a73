package com.jalnelix.android.wdb.talk.link.protocol;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Envelope pushed by the server: the type, the content as JSON text (parsed into
 * linkMessageContent by NotifyManager), and for a batch the list of enclosed envelopes.
 */
public class DownStreamProtocol extends AbsProtocol {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public String content;

    public List<DownStreamProtocol> contentList;

    /**
     * Applies the parsed content; content that asks for the main thread is posted there.
     */
    @JSONField(serialize = false, deserialize = false)
    public void consumMessage() {
        if (!(linkMessageContent instanceof DownStreamLinkMessageContent)) {
            return;
        }
        final DownStreamLinkMessageContent downContent = (DownStreamLinkMessageContent) linkMessageContent;
        if (downContent.consumInMainThread() && Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    downContent.consumMessage();
                }
            });
        } else {
            downContent.consumMessage();
        }
    }
}
