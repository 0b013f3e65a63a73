package com.jalnelix.android.lib.exposure.listener;

import android.app.Activity;

/**
 * Supplies the top activity for foreground checks. Returning null makes every check treat the page
 * as foreground.
 */
public interface TopicActivityCallBack {

    /**
     * get topic current activity
     *
     * @return current foreground activity
     */
    Activity getTopicActivity();

}
