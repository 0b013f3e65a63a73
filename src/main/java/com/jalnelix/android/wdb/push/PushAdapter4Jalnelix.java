/*
 * Connects the push library to the app and reports push tokens to the server. openPushChannel
 * registers two channels with a configuration whose handler sends each message through
 * NotificationAgent and tells the library whether it was handled. reportToken collects the
 * non-empty token of each registered channel, adds notification, login and user-type status, and
 * uploads it asynchronously. It skips the call when the same JSON was uploaded successfully less
 * than a week ago, and only a successful upload refreshes that cache. tipEnableNotificationChannel
 * prompts when notifications are off, and at most every 15 days when the push channel alone is
 * blocked.
 */
package com.jalnelix.android.wdb.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.gtpush.GetuiPlusPushChannel;
import com.fenvolin.lib.gtpush.GetuiPushChannel;
import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.IPushHandlerPlus;
import com.fenvolin.lib.push.IReportTokenCallback;
import com.fenvolin.lib.push.KDPushManager;
import com.fenvolin.lib.push.PushConfiguration;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.WDReportTokenDelegate;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.util.BizNotificationUtil;
import com.jalnelix.android.wdb.business.common.util.Rom;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.push.thor.api.model.PushToken;
import com.jalnelix.android.wdb.push.thor.api.model.PushTokenResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushAdapter4Jalnelix {
    /**
     * Preference keys for the JSON of the last successful token upload and the time it succeeded.
     */
    private static final String KEY_LAST_TOKEN_REPORT = "KEY_LAST_TOKEN_REPORT";
    private static final String KEY_LAST_TOKEN_TIME = "KEY_LAST_TOKEN_TIME";


    /**
     * Milliseconds: ONE_DAY is 86,400,000 and ONE_WEEK is 604,800,000.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    private static final long ONE_WEEK = 7 * ONE_DAY;

    private PushAdapter4Jalnelix() {
    }


    public static void openPushChannel() {
        OppoChannelHelper.getInstance().createChannelsForOppo();
        KDPushManager kdPushManager = KDPushManager.getInstance(AppUtil.getAppContext());
        KDPushManager.setDebug(BPluginDebugUtil.isDebug());
        List<IPushChannel> pushChannels = new ArrayList<>();
        // 个推通道
        pushChannels.add(new GetuiPushChannel());
        // 个推Plus通道
        pushChannels.add(new GetuiPlusPushChannel());

        PushConfiguration.Builder builder = new PushConfiguration.Builder();
        builder.registerPushLifecycleCallback(new PushMessageListener(AppUtil.getAppContext()));

        //token上报
        builder.reportTokenDelegate(new TokenReportDelegate(AppUtil.getAppContext()));
        // The library's flag is passed as NotificationAgent's clickAsyncMsg switch, so true routes
        // at once and false displays. Only a true result is reported as shown; processPushMessage
        // already catches its own errors, so this catch mainly guards the library calls.
        builder.pushHandler(new IPushHandlerPlus() {
            @Override
            public void onPushHandler(PushConstants.PushType pushType, String msg, boolean noticeShown) {
                try {
                    if (NotificationAgent.processPushMessage(AppUtil.getAppContext(), pushType, msg, noticeShown)) {
                        kdPushManager.notifyOnPushMessageShown(pushType, msg);
                    }
                } catch (Exception e) {
                    kdPushManager.notifyOnParsePushMessageError(AppUtil.getAppContext(),pushType, msg,e.getMessage());
                    LogUtil.getLogger().e("An exception occur when deal with push", e);
                }
            }

            // Ignored pushes and raw push data are not acted on.
            @Override
            public void onIgnorePushHandler(PushConstants.PushType pushType, String s) {
            }

            @Override
            public void onReceivePushData(PushConstants.PushType pushType, String s, boolean b) {

            }
        });
        // Registration comes last, once the listener, token delegate and handler are set on the
        // builder.
        kdPushManager.registerPushChannel(pushChannels, builder.build());
    }

    /**
     * token上报
     *
     * @param context
     * @param callback
     * @param userScene
     */
    public static void reportToken(final Context context, final IReportTokenCallback callback, WDReportTokenDelegate.UserScene userScene) {
        // Channels without a token yet are skipped, so an upload may carry an empty list; every
        // included token is marked with channelStatus 1.
        List<IPushChannel> pushTypeList = KDPushManager.getInstance(context).getRegisteredPushChannels();
        List<PushToken> uploadTokens = new ArrayList<>();
        if (pushTypeList != null) {
            for (IPushChannel iPushChannel : pushTypeList) {
                if (iPushChannel == null) continue;
                PushToken pushToken = new PushToken();
                String token = KDPushManager.getInstance(context).getToken(iPushChannel.getPushType());
                if (TextUtils.isEmpty(token)) continue;
                pushToken.token = token;
                pushToken.channelStatus = 1;
                pushToken.tokenType = KDPushManager.getInstance(context).getReportPushType(iPushChannel.getPushType());
                // 非Normal场景时refreshed为1
                pushToken.refreshed = userScene == WDReportTokenDelegate.UserScene.Normal ? 0 : 1;
                uploadTokens.add(pushToken);
            }
        }

        // Without a logged-in user the id stays empty and the type zero, which leaves loginStatus
        // at 0 and userType empty.
        AuthorityManager.FenvolinUserInfo userInfo = AuthorityManager.getFenvolinUserInfo(context);
        String userId = "";
        int userType = 0;
        if (userInfo != null && userInfo.loginResponse != null) {
            userId = userInfo.loginResponse.userId;
            userType = userInfo.loginResponse.userType;
        }
        boolean userIdAvailable = !TextUtils.isEmpty(userId);
        String userTypeStr = "";
        // Only types 0 and 5 are sent as text; any other type, or a missing user id, yields an
        // empty string, e.g. userType 3 with a valid id sends "".
        if (userIdAvailable) {
            if (userType == 0) {
                userTypeStr = "0";
            } else if (userType == 5) {
                userTypeStr = "5";
            }
        }
        // loginStatus用于记录用户所处状态，不在Logout状态且UserId可用时才为登录状态
        boolean loginStatusAvailable = userIdAvailable && userScene.getStatus() != WDReportTokenDelegate.UserScene.Logout.getStatus();

        Map<String, Object> pushTokenInfo = new HashMap<>();
        pushTokenInfo.put("notifyStatus", NotificationsUtils.isNotificationEnabled(context) ? 1 : 0);
        pushTokenInfo.put("userAction", userScene.getStatus());
        pushTokenInfo.put("loginStatus", loginStatusAvailable ? 1 : 0);
        pushTokenInfo.put("userType", userTypeStr);
        pushTokenInfo.put("uploadTokens", uploadTokens);

        // The serialized request is also the dedup key, so any change in notification status,
        // scene, login or tokens forces an upload even within the week.
        String uploadTokensStr = new JSONObject(pushTokenInfo).toString();
        if (!needReport(context, uploadTokensStr)) {
            return;
        }
        // Results arrive off the main thread, so the callback's receivers must not touch views
        // directly.
        ThorBuilder thorBuilder = ThorBuilder.newThorBuilder().setScope("gmspush").setName("push.uploadToken").setVersion("1.0")
                .setCallbackOnUI(false).setRequest(pushTokenInfo);
        ThorCallback<PushTokenResult> thorCallback = new ThorCallback<PushTokenResult>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, PushTokenResult pushTokenResult) {
                onUploadTokenSuccess(thorStatus, pushTokenResult);
            }

            // The cache is written only after success, so a failed upload is tried again on the
            // next call.
            private void onUploadTokenSuccess(ThorStatus thorStatus, PushTokenResult pushTokenResult) {
                if (callback != null) {
                    callback.onReportTokenSuccess();
                }
                cacheReport(context, uploadTokensStr);
            }

            @Override
            public void onFailure(ThorException e) {
                if (callback != null) {
                    callback.onReportTokenFail(e.toString());
                }
            }
        };
        ThorManager.getInstance().executeAPIAsync(thorBuilder, thorCallback);

    }

    /**
     * True when the payload differs from the last cached one, or the last success is at least a
     * week old. Example: the same payload sent six days ago gives 6 < 7 and is skipped; eight days
     * gives true.
     */
    private static boolean needReport(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        String lastCache = PushPreferences.getString(context, KEY_LAST_TOKEN_REPORT);
        if (!msg.equals(lastCache)) {
            return true;
        }
        long lastTime = PushPreferences.getLong(context, KEY_LAST_TOKEN_TIME);
        long timeInterval = ONE_WEEK;
        return System.currentTimeMillis() - lastTime >= timeInterval;
    }

    /**
     * Payload and time are stored together so needReport always compares against the last success.
     */
    private static void cacheReport(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        PushPreferences.putString(context, KEY_LAST_TOKEN_REPORT, msg);
        PushPreferences.putLong(context, KEY_LAST_TOKEN_TIME, System.currentTimeMillis());
    }


    /**
     * 提示开启打开系统通知
     *
     * @param activity
     */
    public static void tipEnableNotificationChannel(Activity activity) {
        // When notifications are off app-wide, the dialog shows only while getLastTipTime reports
        // zero, the time is saved under notif_last_tip before it appears, and the channel check is
        // skipped.
        boolean isEnable = NotificationsUtils.isNotificationEnabled(activity);
        if (!isEnable) {
            //保存第一次弹出弹窗文件
            if (NotificationsUtils.getLastTipTime(activity) == 0) {
                FileUtil.saveLong(activity, "notif_last_tip", System.currentTimeMillis());
                //未开启-弹窗提示
                BizNotificationUtil.showTipDialog(activity);
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Looking up the id also creates the push group and channel when they are absent.
            NotificationChannel channel = manager.getNotificationChannel(NotificationAgent.getPushChannelId(activity));
            if (channel == null) {
                //通道不存在
                return;
            }
            // Only a channel at importance NONE, that is blocked, goes on to the 15-day check; the
            // last channel-tip time is loaded through FileUtil and handed to
            // ChannelTipAction.call.
            if (channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                //未被关闭
                return;
            }
            //消息通知没有开启
            FileUtil.loadLong(activity, "notif_channel_tip", new ChannelTipAction(channel, activity));
        }
    }

    //提示消息-通道
    @TargetApi(Build.VERSION_CODES.O)
    private static class ChannelTipAction implements FileUtil.Action {
        /**
         * The blocked channel and the activity context, which showChannelTip casts back to
         * Activity for the dialog.
         */
        NotificationChannel channel;
        Context context;

        @Override
        public void call(Object o) {
            showChannelTip((Long) o);
        }

        public ChannelTipAction(NotificationChannel channel, Context context) {
            this.channel = channel;
            this.context = context;
        }

        public void showChannelTip(Long lastTipTime) {
            // Example: a tip shown 10 days ago gives 10 < 15 and nothing appears; after 15 days or
            // more the new time is saved and then the dialog shows.
            long now = System.currentTimeMillis();
            //判断两次弹框时间不能小于15天
            if (now - lastTipTime < 15 * ONE_DAY) {
                return;
            }
            if (channel == null || TextUtils.isEmpty(channel.getId())) {
                return;
            }
            FileUtil.saveLong(context, "notif_channel_tip", now);
            String tipMsg = "您已经关闭了" + channel.getName() + "通知提醒";
            BizNotificationUtil.showTipDialog((Activity) context, tipMsg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This path runs only on API 26 or later, so the tap opens the channel's
                    // system settings page except where Rom.isMiui() is true, where it does
                    // nothing.
                    if (!Rom.isMiui() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, v.getContext().getPackageName())
                                .putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

}
