package com.fenvolin.qualator.buyer.jump;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.fenvolin.qualator.buyer.activity.PushMsgHandleActivity;
import com.fenvolin.qualator.buyer.push.PushAgent;

/**
 * A jump ready to run: opens its page now (execute, launch) or posts a notification that opens it
 * when tapped (prepare).
 */
public class JumpAction {

    private final Context mContext;
    private final AbsJumpEntity mEntity;
    private final JumpEntityInfo mInfo;

    JumpAction(Context context, AbsJumpEntity entity, JumpEntityInfo info) {
        mContext = context;
        mEntity = entity;
        mInfo = info;
    }

    /** Opens the page as an ordinary jump. */
    public void execute() {
        execute(AbsJumpEntity.TYPE_NORMAL);
    }

    /** Opens the page; jumpType is one of AbsJumpEntity.TYPE_*. */
    public void execute(int jumpType) {
        mEntity.jump(jumpType);
    }

    /** A push that arrived while the app is in front: its page opens at once. */
    public void launch() {
        execute(AbsJumpEntity.TYPE_PUSH);
    }

    /**
     * A push that arrived in the background: a notification whose tap hands the jump to
     * PushMsgHandleActivity.
     */
    public boolean prepare() {
        Intent intent = new Intent(mContext, PushMsgHandleActivity.class);
        intent.putExtra("jumpInfo", mInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int defaults = (mEntity.shouldSound() ? Notification.DEFAULT_SOUND : 0)
                | (mEntity.shouldVibrate() ? Notification.DEFAULT_VIBRATE : 0);
        return PushAgent.postNotification(mContext, mEntity.createNotificationID(), intent,
                mEntity.createTrackText(), mEntity.createTitle(), mEntity.createDescription(), defaults);
    }
}
