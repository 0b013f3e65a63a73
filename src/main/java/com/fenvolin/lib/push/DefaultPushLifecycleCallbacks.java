package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

/**
 * The library's own record of push events: counts of received, shown and failed messages and the
 * last token error, kept in the push preferences.
 */
class DefaultPushLifecycleCallbacks extends BasePushMessageListener {
    static final String KEY_COUNT_PREFIX = "key_event_count_";
    static final String KEY_LAST_ERROR = "key_last_error";

    private static void count(Context context, String event) {
        String key = KEY_COUNT_PREFIX + event;
        PushPrefs.putLong(context, key, PushPrefs.getLong(context, key) + 1);
    }

    @Override
    public void onReceivePushToken(Context context, PushConstants.PushType pushType, String token, boolean isTokenChanged) {
        super.onReceivePushToken(context, pushType, token, isTokenChanged);
        count(context, PushConstants.EVENT_PUSH_TOKEN);
    }

    @Override
    public void onReportPushTokenError(Context context, List<TokenInfo> tokenList, String errorMessage) {
        super.onReportPushTokenError(context, tokenList, errorMessage);
        count(context, PushConstants.EVENT_PUSH_ERROR);
        PushPrefs.putString(context, KEY_LAST_ERROR, errorMessage);
    }

    @Override
    public void onParsePushMessageError(Context context, PushConstants.PushType pushType, String pushMessage, String errorMessage) {
        super.onParsePushMessageError(context, pushType, pushMessage, errorMessage);
        count(context, PushConstants.EVENT_PUSH_ERROR);
        PushPrefs.putString(context, KEY_LAST_ERROR, errorMessage);
    }

    @Override
    public void onPushMessageArrived(Context context, PushConstants.PushType pushType, String pushMessage, boolean userClicked) {
        super.onPushMessageArrived(context, pushType, pushMessage, userClicked);
        count(context, PushConstants.EVENT_PUSH_RECEIVE);
    }

    @Override
    public void onPushMessageShown(Context context, PushConstants.PushType pushType, String pushMessage) {
        super.onPushMessageShown(context, pushType, pushMessage);
        count(context, PushConstants.EVENT_PUSH_SHOW);
    }
}
