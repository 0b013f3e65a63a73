package com.jalnelix.android.lib.exposure;

import com.jalnelix.android.lib.exposure.listener.TopicActivityCallBack;

public class ExposureInit {

    /**
     * Global and unsynchronized; each registration replaces the previous callback, and null is
     * accepted.
     */
    static TopicActivityCallBack callBack;

    /**
     * set get current topic activity callback
     *
     * @param activityCallback topic callback
     */
    public static void registerGetTopicActivity(TopicActivityCallBack activityCallback) {
        callBack = activityCallback;
    }

    public static TopicActivityCallBack getCallBack() {
        return callBack;
    }
}
