package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

/**
 * The events of the push library: tokens, their report, and each message's arrival, display,
 * click, removal, drop or parse failure.
 */
public interface IPushLifecycleCallbacks {
    void onReceivePushToken(Context context, PushConstants.PushType pushType, String token, boolean isTokenChanged);

    void onReportPushTokenError(Context context, List<TokenInfo> tokenList, String errorMessage);

    void onReportNoTokenError(Context context);

    void onParsePushMessageError(Context context, PushConstants.PushType pushType, String pushMessage, String errorMessage);

    void onPushMessageArrived(Context context, PushConstants.PushType pushType, String pushMessage, boolean userClicked);

    void onPushMessageShown(Context context, PushConstants.PushType pushType, String pushMessage);

    void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String pushMessage);

    void onPushMessageClicked(Context context, PushConstants.PushType pushType, String pushMessage);

    void onPushMessageDeleted(Context context, PushConstants.PushType pushType, String pushMessage);
}
