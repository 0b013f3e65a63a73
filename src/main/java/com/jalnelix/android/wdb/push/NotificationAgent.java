/*
 * Turns an incoming push payload into either an immediate route jump or a system notification.
 * processPushMessage wraps dispatchPushMessage, which unwraps an optional "info" object, tags it
 * with the push type, and then either routes it at once or offers it to the in-app helper before
 * falling back to notifyPushMessage. That path parses the payload, picks a unique id, reads the
 * sound and vibration switches, builds the notification on the push channel, and posts it. It
 * posts at once with the bundled logo, or after an asynchronous large-icon fetch. The static id
 * counter is the shared state, guarded by the class lock.
 */
package com.jalnelix.android.wdb.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.storage.StorageManager;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.push.notify.InnerPushHelper;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc : 通知代理
 * <p/>
 */
public class NotificationAgent {
    private static final Logger logger = LogUtil.getLogger();

    /**
     * Last id handed out, kept for the life of the process so later pushes never reuse it; it
     * starts at zero in each new process.
     */
    private static int sLastNotificationId;

    /**
     * Synchronized so two pushes arriving on different threads cannot both read the same last id
     * and return it.
     */
    private static synchronized int nextNotificationId() {
        int id = (int) (System.currentTimeMillis() / 1000);
        if (id <= sLastNotificationId) {
            id = sLastNotificationId + 1;
        }
        sLastNotificationId = id;
        return id;
    }

    /**
     * 处理接收到的推送消息
     *
     * @param context
     * @param pushType      推送类型
     * @param msg           消息内容 json
     * @param clickAsyncMsg 为true时直接跳转处理，为false时展示通知
     * @return 消息处理完成时返回true，解析失败时返回false
     */
    public static boolean processPushMessage(Context context, PushConstants.PushType pushType, String msg, boolean clickAsyncMsg) {
        // Stays false when parsing or dispatch throws, so the caller gets a failure result instead
        // of an exception.
        boolean noticeShown = false;
        try {
            noticeShown = dispatchPushMessage(context, pushType, msg, clickAsyncMsg);
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
        return noticeShown;
    }

    /**
     * 分发推送消息
     */
    public static boolean dispatchPushMessage(Context context, PushConstants.PushType pushType, String msg, boolean clickAsyncMsg) throws JSONException {
        logger.d("receive push message：" + msg + " isNotified is " + clickAsyncMsg);
        // Malformed text throws JSONException, which processPushMessage catches; a payload shaped
        // as {"info": {...}} is reduced to the inner object, any other object is used as is.
        JSONObject msgObj = new JSONObject(msg);
        if (msgObj.has("info")) {
            msgObj = msgObj.getJSONObject("info");
        }

        if (msgObj == null) return false;

        // The type name travels inside the payload so PushMsgHandleActivity can later report the
        // click for the right channel; put replaces any pushType key already there.
        msgObj.put("pushType", pushType.name());

        // When true the payload skips display and goes straight to the router under the same
        // jumpInfo key PushMsgHandleActivity reads; the new-task flag is passed because the
        // adapter calls this with the application context.
        if (clickAsyncMsg) {
            Bundle bundle = new Bundle();
            bundle.putString("jumpInfo", msgObj.toString());
            WDBRoute.pushMsgHandler(context, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
            return true;
        } else {
            // The in-app helper is tried first, and a system notification is posted only when it
            // reports it did not show the push; either way the method returns true.
            boolean innerAlert = InnerPushHelper.tryShowPush(context, msgObj.toString());
            if (!innerAlert) {
                notifyPushMessage(context, msgObj.toString());
            }
        }
        return true;
    }

    /**
     * 显示系统通知
     */
    public static void notifyPushMessage(Context context, String msgStr) {
        // Parser
        PushData data = JsonUtil2.fromJson(msgStr, PushData.class);
        // Payloads that fail to parse are dropped without a notification, since fromJson turns
        // every failure into null.
        if (data == null) return;

        // notificationId
        int notificationId = nextNotificationId();
        // The id is whole seconds since the epoch cast to int, e.g. 5,000,999 ms gives 5,000, or
        // one more than the previous id if that is not larger, so pushes in one second differ. Math.abs
        // leaves Integer.MIN_VALUE negative, and the overload below discards negative ids.
        notificationId = Math.abs(notificationId);

        // Tapping opens PushMsgHandleActivity, which reads the original type-tagged payload back
        // from the jumpInfo extra.
        Intent intent = new Intent(context, PushMsgHandleActivity.class);
        intent.putExtra("jumpInfo", msgStr);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Both switches default to on when never stored, and each enabled one adds its flag: sound
        // on and vibration off gives options equal to DEFAULT_SOUND alone.
        SharedPreferences share = StorageManager.getInstance().getSharedPreferences(context, "Mercury", Context.MODE_PRIVATE, true);
        boolean isSoundEnable = share.getBoolean("enable_sound", true);
        boolean isVibratorEnable = share.getBoolean("enable_vibrator", true);
        int options = 0;
        if (isSoundEnable)
            options |= Notification.DEFAULT_SOUND;
        if (isVibratorEnable)
            options |= Notification.DEFAULT_VIBRATE;

        // No rich-data block means no image URL, which selects the default-icon path; the
        // description is used for both ticker and body text.
        String imageUrl = data.mRichData != null ? data.mRichData.url : null;
        notifyPushMessage(context, notificationId, intent, data.description, data.title, data.description, options, imageUrl);
    }

    /**
     * Negative ids are rejected before anything is built. With an image URL the notification is
     * posted later from the fetch callback, with the fetched icon on success or the bundled logo
     * on failure or cancel; each callback posts it once under the same id.
     */
    public static void notifyPushMessage(final Context context, final int notificationId, Intent intent, String tickerText, String title, String text, int options, final String iconUrl) {
        if (notificationId < 0)
            return;

        final NotificationCompat.Builder notificationBuilder = createNotification(context, notificationId, intent, tickerText, title, text, options);
        //如果iconUrl为空或网络错误会显示默认icon
        if (TextUtils.isEmpty(iconUrl)) {
            shownDefaultNotification(notificationBuilder, context, notificationId);
        } else {
            FetchImgForCallback fetchImgForCallback = new FetchImgForCallback();
            WdFetcherBuilder.newBuilderForH5Url(iconUrl)
                    .setCallBack(new WdImageFetchListener() {
                        @Override
                        public void onFetchSuccess(String originUrl, Bitmap fetchedBitmap) {
                            // A mutable copy of the fetched bitmap is what becomes the large icon.
                            fetchedBitmap = fetchedBitmap.copy(fetchedBitmap.getConfig(), true);
                            SoftReference<Bitmap> rotatedBitmap = new SoftReference<Bitmap>(fetchedBitmap);
                            notificationBuilder.setLargeIcon(rotatedBitmap.get());
                            showNotification(notificationBuilder.build(), context, notificationId);
                        }

                        @Override
                        public void onFetchFailed(String originUrl) {
                            //上报失败的图片url
                            try {
                                // The failed URL is sent as a tracking event; any error while
                                // reporting is only logged, so the default notification below
                                // still goes out.
                                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setArg1("push_icon_failed").setEventId(3999);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("original_url", originUrl);
                                traceBuilder.setArgs(params);
                                WDUT.commitEvent(traceBuilder);
                            } catch (Exception e) {
                                logger.e(e.getMessage(), e);
                            }

                            shownDefaultNotification(notificationBuilder, context, notificationId);
                        }

                        @Override
                        public void onCanceled(String originUrl) {
                            //上报取消的图片url
                            try {
                                // Same report as a failure but tagged as cancelled, again followed
                                // by the default-icon notification.
                                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setArg1("push_icon_canceled").setEventId(3999);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("original_url", originUrl);
                                traceBuilder.setArgs(params);
                                WDUT.commitEvent(traceBuilder);
                            } catch (Exception e) {
                                logger.e(e.getMessage(), e);
                            }

                            shownDefaultNotification(notificationBuilder, context, notificationId);
                        }
                    })
                    .setFetchBehavior(fetchImgForCallback)
                    .build()
                    .performFetch();
        }
    }

    @SuppressWarnings("deprecation")
    private static void shownDefaultNotification(NotificationCompat.Builder notificationBuilder, Context context, int notificationId) {
        // Decodes the bundled logo on every call and uses it as the large icon.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wdb_push_app_logo);
        notificationBuilder.setLargeIcon(defaultBitmap);
        showNotification(notificationBuilder.build(), context, notificationId);
    }

    @SuppressWarnings("deprecation")
    private static void showNotification(Notification notification, Context context, int notificationId) {
        if (notification == null) return;
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Cancelling first removes anything already posted under this id, so a repeated id
        // replaces the old notification rather than updating it.
        manager.cancel(notificationId);
        manager.notify(notificationId, notification);
    }

    /**
     * 创建通知Notification对象
     *
     * @param ticker 通知栏标题
     * @param title  通知标题
     * @param text   通知内容
     */
    public static NotificationCompat.Builder createNotification(Context context, int notificationId, Intent intent, String ticker, String title, String text, int options) {
        // The notification id doubles as the PendingIntent request code, so each notification
        // keeps its own intent and extras; FLAG_UPDATE_CURRENT refreshes the extras if a code
        // repeats.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Below API 26 this id is null and the compat builder ignores it; from 26 the group and
        // channel are created first.
        String channelId = getPushChannelId(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // Priority MAX and the defaults bitmask act on devices below API 26, while from 26 the
        // channel's importance decides; auto-cancel removes the notification once tapped.
        builder.setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(com.fenvolin.qualator.buyer.R.drawable.wdb_bundle_push_icon)
                .setColor(Color.parseColor("#FE5A4C"))
                .setWhen(System.currentTimeMillis())
                .setDefaults(options)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true);

        return builder;
    }

    /**
     * Called for every notification and from the settings tip; NotificationManager reuses an
     * existing group or channel with the same id rather than adding another, and keeps settings
     * the user changed. Returns null below API 26.
     */
    public static String getPushChannelId(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建渠道组
            String sGroupId = "group_push";
            String sGroupName = "推送";
            NotificationAgent.createNotificationChannelGroup(context, sGroupId, sGroupName);

            // 创建渠道
            String sChannelId = "channel_push";
            String sChannelName = "推送消息";
            NotificationAgent.createNotificationChannel(context, sGroupId,
                    sChannelId, sChannelName);
            return sChannelId;
        }
        return null;
    }

    /**
     * 创建渠道组
     * @param groupId
     * @param groupName
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String createNotificationChannelGroup(Context context, String groupId, String groupName) {
        // The inner version check lets the method run on older devices, where it only returns the
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建渠道组
            List<NotificationChannelGroup> groupList = new ArrayList<>();
            NotificationChannelGroup sGroup = new NotificationChannelGroup(groupId, groupName);
            groupList.add(sGroup);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannelGroups(groupList);
            }
        }
        return groupId;
    }

    /**
     * 创建渠道
     * @param context
     * @param groupId 渠道组id
     * @param channelId
     * @param channelName
     * @return
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String createNotificationChannel(Context context, String groupId, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Most of these settings take effect only when the channel is first created; later
            // calls with the same id do not reset them.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            // 设置是否开启指示灯
            channel.enableLights(true);
            //指示灯颜色
            channel.setLightColor(Color.parseColor("#FE5A4C"));
            //是否允许显示notification badge，默认允许显示
            channel.setShowBadge(true);
            // 设置锁屏展示方式
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // 绕过DND(请勿打扰模式), 默认false
            channel.setBypassDnd(true);
            // 设置所属渠道组
            channel.setGroup(groupId);
            // 设置重要性
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        return channelId;
    }

    /**
     * 删除渠道组
     * @param groupId 渠道组的id
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void deleteNotificationChannelGroup(Context context, String groupId) {
        // Does nothing below API 26 or when the notification service is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.deleteNotificationChannelGroup(groupId);
            }
        }
    }


    /**
     * 删除渠道
     * @param channelId 渠道的id
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void deleteNotificationChannel(Context context, String channelId) {
		// Does nothing below API 26 or when the notification service is unavailable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.deleteNotificationChannel(channelId);
			}
		}
    }
}
