/*
 * Receives push lifecycle callbacks through the push library's base listener and always lets the
 * superclass handle each one first. For arrived, shown, ignored and clicked messages, it then
 * passes the push type and raw message text to PushUtTracker for analytics. Token results,
 * token-report errors, parse errors and deletions are only passed to the superclass. The
 * constructor keeps nothing from its Context.
 */
package com.jalnelix.android.wdb.push;

import android.content.Context;

import com.fenvolin.lib.push.BasePushMessageListener;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.TokenInfo;

import java.util.List;

public class PushMessageListener extends BasePushMessageListener {

    public PushMessageListener(Context mContext) {
    }

    @Override
    public void onReceivePushToken(Context mContext, PushConstants.PushType pushType, final String token, final boolean isSuccess) {
        super.onReceivePushToken(mContext, pushType, token, isSuccess);
    }

    @Override
    public void onReportPushTokenError(Context mContext, List<TokenInfo> tokenList, String errorMessage) {
        super.onReportPushTokenError(mContext, tokenList, errorMessage);

    }

    @Override
    public void onReportNoTokenError(Context mContext) {
        super.onReportNoTokenError(mContext);
    }


    @Override
    public void onParsePushMessageError(Context context, PushConstants.PushType pushType, String errorMessage, String pushMessage) {
        super.onParsePushMessageError(context, pushType, errorMessage, pushMessage);
    }

    @Override
    public void onPushMessageArrived(Context context, PushConstants.PushType pushType, String pushMessage, boolean showIgnored) {
        super.onPushMessageArrived(context, pushType, pushMessage, showIgnored);
        // Records an arrival event with the ignored flag "0", after the superclass has handled the
        // message.
        PushUtTracker.trackPushArrived(pushType, pushMessage);
    }

    @Override
    public void onPushMessageShown(Context context, PushConstants.PushType pushType, String pushMessage) {
        super.onPushMessageShown(context, pushType, pushMessage);
        PushUtTracker.trackPushShown(pushType, pushMessage);
    }

    @Override
    public void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String pushMessage) {
        super.onPushMessageIgnored(context, pushType, pushMessage);
        // An ignored message is tracked under the same event ID as an arrival, with the ignored
        // flag "1", so the two differ only in that argument.
        PushUtTracker.trackPushIgnored(pushType, pushMessage);
    }

    @Override
    public void onPushMessageClicked(Context context, PushConstants.PushType pushType, String pushMessage) {
        super.onPushMessageClicked(context, pushType, pushMessage);
        // Clicks are tracked after the superclass handling, under the click event ID.
        PushUtTracker.trackPushClicked(pushType, pushMessage);
    }

    @Override
    public void onPushMessageDeleted(final Context context, final PushConstants.PushType pushType, final String pushMessage) {
        // Deletions are not tracked.
        super.onPushMessageDeleted(context, pushType, pushMessage);
    }

}
