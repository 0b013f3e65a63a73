package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

/**
 * Base of the app's push listeners: logs each event under the push tag; subclasses add their own
 * handling after calling it.
 */
public abstract class BasePushMessageListener implements IPushLifecycleCallbacks {

    @Override
    public void onReceivePushToken(Context context, PushConstants.PushType pushType, String token, boolean isTokenChanged) {
        PushHelper.logger.d("token[" + pushType + "] " + token + " changed:" + isTokenChanged);
    }

    @Override
    public void onReportPushTokenError(Context context, List<TokenInfo> tokenList, String errorMessage) {
        PushHelper.logger.e("report token error " + tokenList + ": " + errorMessage);
    }

    @Override
    public void onReportNoTokenError(Context context) {
        PushHelper.logger.e("no push token to report");
    }

    @Override
    public void onParsePushMessageError(Context context, PushConstants.PushType pushType, String pushMessage, String errorMessage) {
        PushHelper.logger.e("parse push message[" + pushType + "] error: " + errorMessage);
    }

    @Override
    public void onPushMessageArrived(Context context, PushConstants.PushType pushType, String pushMessage, boolean userClicked) {
        PushHelper.logger.d("message arrived[" + pushType + "]");
    }

    @Override
    public void onPushMessageShown(Context context, PushConstants.PushType pushType, String pushMessage) {
        PushHelper.logger.d("message shown[" + pushType + "]");
    }

    @Override
    public void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String pushMessage) {
        PushHelper.logger.d("message ignored[" + pushType + "]");
    }

    @Override
    public void onPushMessageClicked(Context context, PushConstants.PushType pushType, String pushMessage) {
        PushHelper.logger.d("message clicked[" + pushType + "]");
    }

    @Override
    public void onPushMessageDeleted(Context context, PushConstants.PushType pushType, String pushMessage) {
        PushHelper.logger.d("message deleted[" + pushType + "]");
    }
}
