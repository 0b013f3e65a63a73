package com.fenvolin.lib.gtpush;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;
import com.igexin.sdk.PushManager;

/**
 * Getui's vendor channel: the system shows its notifications, a tap opens OfflineActivity with the
 * payload. It needs no token of its own; it is supported while the app may post notifications.
 */
public class GetuiPlusPushChannel extends GetuiPushChannel {

    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.GETUI_PLUS;
    }

    @Override
    public NotifyType getNotifyType() {
        return NotifyType.TYPE_NOTIFICATION;
    }

    @Override
    public void open(Context context) {
        PushManager.getInstance().initialize(context);
        PushHelper.setPushChannelSupport(context, getPushType(),
                NotificationManagerCompat.from(context).areNotificationsEnabled());
    }

    @Override
    public void close(Context context) {
        PushHelper.setPushChannelSupport(context, getPushType(), false);
    }
}
