/*
 * Base class for push and link targets. A JumpEntityInfo becomes an Intent through the subclass's
 * createJumpIntent, and jump() launches it. jump() records the push source, marks push launches,
 * routes intents that carry a data URI through Nav and starts the others directly. It then always
 * calls onJumpFinished, which subclasses with no intent use to do their work. The notification
 * helpers supply fallback title and text when the info has none.
 */
package com.fenvolin.qualator.buyer.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.route.WDBRoute;

public abstract class AbsJumpEntity {

    /**
     * Values for the jumpType argument of jump(); only TYPE_PUSH changes its behaviour in this
     * class.
     */
    public static final int TYPE_NORMAL = 0; //通用
    public static final int TYPE_PUSH = 1; //后台推送
    public static final int TYPE_WEB = 2; //网页
    public static final int TYPE_AD = 3; //广告位
    public static final int TYPE_SPLASH = 4; //启动页

    protected static final Logger logger = LogUtil.getLogger();

    /**
     * Both are set once in the constructor and read by subclasses; the info may be null, and the
     * methods here check for that before using it.
     */
    protected Context mContext;
    protected JumpEntityInfo mJumpEntityInfo;

    public AbsJumpEntity(Context context, JumpEntityInfo entity) {
        this.mContext = context;
        this.mJumpEntityInfo = entity;
    }

    /**
     * 根据跳转类型跳转
     *
     * @param jumpType 跳转类型
     */
    public final void jump(int jumpType) {
        // The push source is saved under "push_fr" only for push jumps that carry a non-empty
        // pushFrom.
        if (jumpType == TYPE_PUSH && mJumpEntityInfo != null && !TextUtils.isEmpty(mJumpEntityInfo.pushFrom)) {
            FileUtil.saveString(mContext, "push_fr", mJumpEntityInfo.pushFrom);
        }

        try {
            Intent intent = createJumpIntent();
            if (intent != null) {
                // Push launches get the extra pushWake=1, which Nav also receives because it is
                // forwarded with the rest of the extras.
                if (jumpType == TYPE_PUSH) {
                    intent.putExtra("pushWake", 1);
                }

                Uri data = intent.getData();
                // URI方式
                if (data != null) {
                    Nav.from(mContext)
                            .withExtras(intent.getExtras())
                            .toUri(data);
                } else {
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK on Android.
                    if (!(mContext instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    mContext.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Failures while building or launching are only logged, so the call still reaches
            // onJumpFinished below.
            LogUtil.getLogger().w(e.getMessage(), e);
        }

        // Called even when createJumpIntent returned null or launching failed; DownloadJumpEntity
        // and ShareJumpEntity do their real work here.
        onJumpFinished(jumpType);
    }

    /**
     * 后台推送消息跳转
     */
    public void jumpFromNotification() {
        Bundle pushMsgParam = new Bundle();
        pushMsgParam.putParcelable("jumpInfo", mJumpEntityInfo);
        // The whole info object is passed as the Parcelable "jumpInfo" in a Bundle, with
        // FLAG_ACTIVITY_NEW_TASK as the launch flag.
        WDBRoute.pushMsgHandler(mContext, Intent.FLAG_ACTIVITY_NEW_TASK, pushMsgParam);
    }

    /**
     * 创建通知文案，默认和消息描述一致
     *
     * @return 通知文案
     */
    protected String createTrackText() {
        return createDescription();
    }

    /**
     * 创建通知标题
     *
     * @return 标题
     */
    protected String createTitle() {
        if (mJumpEntityInfo == null || TextUtils.isEmpty(mJumpEntityInfo.title)) {
            return "亲，微店有条新消息";
        }

        return mJumpEntityInfo.title;
    }

    /**
     * 创建后台推送消息描述
     *
     * @return 消息描述
     */
    protected String createDescription() {
        if (mJumpEntityInfo == null || TextUtils.isEmpty(mJumpEntityInfo.description)) {
            return "赶快去看看吧";
        }

        return mJumpEntityInfo.description;
    }

    public void notifyPushMessage() {
    }

    /**
     * 创建通知ID
     *
     * @return 通知ID
     */
    protected int createNotificationID() {
        // Uses the jump type as the ID and, unlike the methods above, does not check for null
        // info.
        return mJumpEntityInfo.jumpType;
    }

    /**
     * 是否应该发出声音
     *
     * @return 结果
     */
    protected boolean shouldSound() {
        return false;
    }

    /**
     * 是否应该震动
     *
     * @return 结果
     */
    protected boolean shouldVibrate() {
        return false;
    }


    /**
     * 创建跳转Intent
     *
     * @return 创建跳转Intent
     */
    public abstract Intent createJumpIntent();

    /**
     * 跳转结束回调
     *
     * @param jumpType 跳转类型
     */
    protected void onJumpFinished(int jumpType) {
    }
}
