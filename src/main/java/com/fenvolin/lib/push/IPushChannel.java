package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

/**
 * One push channel (a vendor SDK): opened when push starts, closed on unregister; tags are set on
 * it once it has a token.
 */
public interface IPushChannel {

    /**
     * How a channel delivers: a payload handed to the app, or a notification the system shows.
     */
    enum NotifyType {
        TYPE_PAYLOAD, TYPE_NOTIFICATION
    }

    PushConstants.PushType getPushType();

    NotifyType getNotifyType();

    void open(Context context);

    void close(Context context);

    void setTags(Context context, List<String> tags);

    void deleteTags(Context context, List<String> tags);
}
