/*
 * Handles a dynamically registered broadcast that asks for the notification-permission guide. It
 * maps the broadcast's scene extra to a PushGuideScene and passes that scene, together with the
 * current top activity, to NotificationGuideManager.tryShowScene. register and unregister share
 * one static receiver instance under the class lock, so a second register is skipped and
 * unregister does nothing without a prior register. Requests with a missing or unrecognized scene,
 * or with no live foreground activity, are logged and dropped.
 */
package com.fenvolin.qualator.buyer.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 系统通知权限开启引导广播接收器
 *
 * 接收广播：解析场景 + 获取当前 Activity + 调用 NotificationGuideManager 展示引导
 *
 * 广播约定：
 * - Action: com.fenvolin.qualator.buyer.NOTIFICATION_GUIDE_REQUEST
 * - Extra:  scene（String，取值 ORDER_SUCCESS / CART_COLLECT）
 */
public class NotificationGuideReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationGuideReceiver";
    private static final Logger logger = Logger.getLogger(TAG);

    /** 通知权限引导请求广播 Action */
    public static final String ACTION_NOTIFICATION_GUIDE_REQUEST =
            "com.fenvolin.qualator.buyer.NOTIFICATION_GUIDE_REQUEST";

    /** 广播 Extra Key：场景名，对应 PushGuideScene 枚举名 */
    public static final String EXTRA_SCENE = "scene";

    /** 支付成功页场景的广播取值 */
    private static final String SCENE_ORDER_SUCCESS = "ORDER_SUCCESS";

    /** 加购收藏场景的广播取值 */
    private static final String SCENE_CART_COLLECT = "CART_COLLECT";

    /** 静态持有的接收器实例，用于 register/unregister */
    private static NotificationGuideReceiver sInstance;

    // ==================== 注册/注销 ====================

    /**
     * 动态注册广播接收器
     *
     * @param context 上下文
     */
    public static synchronized void register(Context context) {
        // Repeat registration is ignored rather than adding a second receiver, which would answer
        // each broadcast twice.
        if (sInstance != null) {
            logger.w("NotificationGuideReceiver: NotificationGuideReceiver already registered, skip");
            return;
        }
        try {
            sInstance = new NotificationGuideReceiver();
            IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_GUIDE_REQUEST);
            context.registerReceiver(sInstance, filter);
            logger.i("NotificationGuideReceiver: NotificationGuideReceiver registered successfully");
        } catch (Exception e) {
            logger.e("NotificationGuideReceiver: register failed", e);
        }
    }

    /**
     * 注销广播接收器
     *
     * @param context 上下文
     */
    public static synchronized void unregister(Context context) {
        if (sInstance == null) {
            return;
        }
        try {
            // The field is cleared only after a successful unregister, so after a failure the
            // instance is kept and a later call can try again.
            context.unregisterReceiver(sInstance);
            sInstance = null;
            logger.i("NotificationGuideReceiver: NotificationGuideReceiver unregistered");
        } catch (Exception e) {
            logger.e("NotificationGuideReceiver: unregister failed", e);
        }
    }

    // ==================== 广播接收 ====================

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the guide request action is handled; a null intent or any other action returns
        // without logging.
        if (intent == null || !ACTION_NOTIFICATION_GUIDE_REQUEST.equals(intent.getAction())) {
            return;
        }

        try {
            String sceneKey = intent.getStringExtra(EXTRA_SCENE);
            if (sceneKey == null) {
                logger.w("NotificationGuideReceiver: scene is null in broadcast intent");
                return;
            }

            // 根据广播取值反查枚举场景
            PushGuideScene scene;
            // Only the exact enum names are accepted: "order" (the scene's storage key) or a
            // lowercase "order_success" falls through as unknown.
            if (SCENE_ORDER_SUCCESS.equals(sceneKey)) {
                scene = PushGuideScene.ORDER_SUCCESS;
            } else if (SCENE_CART_COLLECT.equals(sceneKey)) {
                scene = PushGuideScene.CART_COLLECT;
            } else {
                logger.w("NotificationGuideReceiver: 未知场景: " + sceneKey);
                return;
            }

            // 获取当前前台 Activity，仅在 Activity 可用时才展示
            Activity activity = AppUtil.getTopActivity();
            // A missing or finishing activity cannot host the prompt, so the request is dropped;
            // nothing is queued for a later retry.
            if (activity == null || activity.isFinishing()) {
                logger.w("NotificationGuideReceiver: 接收到通知引导请求但 Activity 不可用 (null 或 isFinishing)");
                return;
            }

            // The receiver applies no frequency check itself; whether anything is displayed is
            // decided inside tryShowScene.
            NotificationGuideManager.getInstance().tryShowScene(scene, activity);
            logger.i("NotificationGuideReceiver: 接收到通知引导请求，已调用 tryShow (scene="
                    + sceneKey + ", activity=" + activity.getClass().getSimpleName() + ")");

        } catch (Exception e) {
            // Failures here, including any thrown by tryShowScene, are logged and not rethrown out
            // of onReceive.
            logger.e("NotificationGuideReceiver: onReceive异常", e);
        }
    }
}
