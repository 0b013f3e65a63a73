// Stand-in for the Meizu push SDK's receiver (the push service can't be had): a broadcast of ACTION_PUSH to the app is handed to
// the callbacks, by its "kind" extra.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_STATUS = "status";
    public static final String KIND_MESSAGE = "message";
    public static final String KIND_REGISTER = "register";
    public static final String KIND_SUB_TAGS = "sub_tags";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_DELETED = "deleted";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_PUSH.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String self = intent.getStringExtra("selfDefineContent");
        if (KIND_REGISTER.equals(kind)) {
            RegisterStatus status = (RegisterStatus) intent.getSerializableExtra(EXTRA_STATUS);
            onRegister(context, status.getPushId());
            onRegisterStatus(context, status);
        } else if (KIND_SUB_TAGS.equals(kind)) {
            onSubTagsStatus(context, (SubTagsStatus) intent.getSerializableExtra(EXTRA_STATUS));
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotificationArrived(context, title, content, self);
        } else if (KIND_CLICKED.equals(kind)) {
            onNotificationClicked(context, title, content, self);
        } else if (KIND_DELETED.equals(kind)) {
            onNotificationDeleted(context, title, content, self);
        } else {
            onMessage(context, intent);
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onMessage(Context context, String message);

    /**
     * A pass-through message; its text is the "content" extra.
     */
    public void onMessage(Context context, Intent intent) {
        onMessage(context, intent.getStringExtra("content"));
    }

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onUpdateNotificationBuilder(PushNotificationBuilder builder);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public abstract void onNotificationArrived(Context context, String title, String content, String selfDefineContent);

    public abstract void onNotificationClicked(Context context, String title, String content, String selfDefineContent);

    public abstract void onNotificationDeleted(Context context, String title, String content, String selfDefineContent);
}
