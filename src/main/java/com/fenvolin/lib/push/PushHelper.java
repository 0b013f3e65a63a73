/*
 * Static entry point that push channel receivers call for tokens, payloads and message events.
 * Lifecycle events are logged and forwarded to KDPushManager listeners, and clicks on notify
 * channels become a local broadcast. Payload data is dropped when an enabled notification channel
 * already covers it, then deduplicated by PushMessageRecorder on PushExecutor and handed to the
 * IPushHandler through PushUtils.post. Tokens are stored per channel and reported through the
 * report delegate, throttled by a five-day interval and by the static last-report state shared
 * across calls. Per-channel enable and support flags and the registered channel list are kept in
 * PushPrefs.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {

    /**
     * Minimum gap between report attempts that do not ignore the interval.
     */
    private static final long MIN_INTERVAL = 432000000L; // 5*24*60*60*1000

    /**
     * Set by the delegate callback: true after the last report succeeded, false after it failed.
     */
    private static boolean mLastReportStatus = false;

    /**
     * Token list of the most recent report attempt; with mLastReportStatus it lets an identical
     * repeat be skipped.
     */
    private static List<TokenInfo> mLastReportTokens;

    private static final String KEY_PUSH_ENABLE = "key_push_enable_"; //单个推送通道开关
    private static final String KEY_PUSH_SUPPORT = "key_push_support_"; //单个推送通道是否支持
    private static final String KEY_LAST_REPORT_TOKEN_TIME = "key_lost_report_token"; //上次上报时间
    /**
     * Same key string that PushHelper$5 reads and writes for its tag fetch time.
     */
    private static final String KEY_LAST_GET_TAG_TIME  = "key_lost_get_tag"; //上次获取tag时间
    private static final String KEY_REGISTER_CHANNEL = "key_register_channel"; //注册的通道

    /**
     * Shared with PushHelper$5, which logs through this field.
     */
    static final Logger logger = LoggerFactory.getLogger("kdpush");

    public static void onPushMessageArrived(Context context, PushConstants.PushType pushType, String data, boolean isUserClick) {
        logger.d("push-onPushMessageArrived:" + pushType.getPushName() + ", thread:" + Thread.currentThread().getName());
        KDPushManager.getInstance(context).notifyOnPushMessageArrived(pushType, data, isUserClick);
    }

    public static void onPushMessageShown(Context context, PushConstants.PushType pushType, String data) {
        logger.d("push-onPushMessageShown:" + pushType.getPushName() + ", thread:" + Thread.currentThread().getName());
        KDPushManager.getInstance(context).notifyOnPushMessageShown(pushType, data);
    }

    public static void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String data) {
        logger.d("push-onPushMessageIgnored:" + pushType.getPushName() + ", thread:" + Thread.currentThread().getName());
        KDPushManager.getInstance(context).notifyOnPushMessageIgnored(context, pushType, data);
    }

    public static void onPushMessageClicked(Context context, PushConstants.PushType pushType, String data) {
        logger.d("push-onPushMessageClicked:" + pushType.getPushName() + ", thread:" + Thread.currentThread().getName());

        // Clicks on other channel types are only logged.
        if (pushType.isNotifyChannel()) {
            sendPushMessageClickedBroadcast(context, pushType, data);
        }
    }

    private static void sendPushMessageClickedBroadcast(Context context, PushConstants.PushType pushType, String data) {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // the action, with extras pushData and pushChannel.
        Intent intent = new Intent("com.fenvolin.weishop.action.PUSH_NOTIFICATION_ONCLICK");
        intent.putExtra("pushData", data);
        intent.putExtra("pushChannel", pushType.getPushName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        logger.d("send-sendPushMessageClickedBroadcast");
    }

    public static void onPushMessageDeleted(final Context context, PushConstants.PushType pushType, String data) {
        logger.d("push-onPushMessageDeleted:" + pushType.getPushName() + ", thread:" + Thread.currentThread().getName());
        KDPushManager.getInstance(context).notifyOnPushMessageDeleted(context, pushType, data);
    }

    public static void onReceivePushToken(final Context context, PushConstants.PushType pushType, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        logger.d("push-onReceivePushToken:" + pushType.getPushName() + ", thread:" + Thread.currentThread().getName());
        // isTokenChange is evaluated before reportPushToken saves the token; after the save it
        // would always be false, so listeners would never see a change.
        KDPushManager.getInstance(context).notifyOnReceivePushToken(pushType, token, isTokenChange(context, pushType, token));
        reportPushToken(context, pushType, token);
        // Receiving any non-empty token marks that channel enabled, which isPushEnabled later
        // reads.
        setPushEnable(context, pushType, true);
    }

    private static void reportPushToken(final Context context, PushConstants.PushType pushType, String token) {
        checkOrReportPushToken(context, pushType, token);
    }

    public static void onReceivePushData(final Context context, final PushConstants.PushType pushType, final String data, final boolean userClicked) {
        logger.d("push-onReceivePushData:" + pushType.getPushName() + ", thread:" + Thread.currentThread().getName());
        PushUtils.init(context);
        final IPushHandler handler = KDPushManager.getInstance(context).getPushHandler();
        // The IPushHandlerPlus hook sees every payload before filtering, including ones dropped
        // below.
        if (null != handler && handler instanceof IPushHandlerPlus) {
            IPushHandlerPlus plus = (IPushHandlerPlus)handler;
            plus.onReceivePushData(pushType, data, userClicked);
        }

        // Dropped payloads go only to onIgnorePushHandler; everything else continues on
        // PushExecutor.
        if (shouldIgnore(context, pushType, data)) {
            if (null != handler) {
                PushUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onIgnorePushHandler(pushType, data);
                    }
                });
            }
            logger.e("Receive push messages, but notification channel is turned on, dropped["+ pushType.getPushName() +"]");
            return;
        }

        doReceivePushData(context, pushType, data, userClicked);
        logger.d("receive push data：[" + data + "]-[" + pushType.getPushName() + "]-[" + userClicked + "]");
    }

    /**
     * A payload whose "t" field is "8787" is never dropped. Unparseable data is reported as a
     * parse error but still goes through the channel check, where shouldIgnoreByChannel then drops
     * it. Only payload-type channels are filtered, and only while some notification channel is
     * enabled.
     */
    private static boolean shouldIgnore(Context context, PushConstants.PushType pushType, String data) {
        boolean shouldIgnore = false;
        IPushChannel pushChannel = KDPushManager.getPushChannel(pushType);
        try {
            JSONObject obj = new JSONObject(data);
            String type = obj.optString("t");
            if ("8787".equals(type)) {
                return false;
            }
        } catch (JSONException e) {
            KDPushManager.getInstance(context).notifyOnParsePushMessageError(context, pushType, data, e.getMessage());
            logger.e("parse push message error", e);
        }

        if (null != pushChannel && pushChannel.getNotifyType() == IPushChannel.NotifyType.TYPE_PAYLOAD
                && isNotificationChannelOpened(context)) {
            shouldIgnore = shouldIgnoreByChannel(context, data, pushType);
        }

        return shouldIgnore;
    }

    /**
     * True as soon as one registered notification-type channel passes isPushEnabled; null entries
     * are skipped.
     */
    private static boolean isNotificationChannelOpened(Context context) {
        List<IPushChannel> registeredChannels = KDPushManager.getInstance(context).getRegisteredPushChannels();
        if (null == registeredChannels || registeredChannels.size() == 0) {
            return false;
        }

        for (IPushChannel channel : registeredChannels) {
            if (channel != null && channel.getNotifyType() == IPushChannel.NotifyType.TYPE_NOTIFICATION
                    && isPushEnabled(context, channel.getPushType())) {
                logger.d("The notification channel is opened[" + channel.getPushType().getPushName() + "]");
                return true;
            }
        }

        return false;
    }

    public static void putFailTag(Context context, PushConstants.PushType pushType, String tag) {
        PushTagStore.putFailTag(context, pushType, tag);
    }

    /**
     * Overwrites the stored list; null or empty input keeps whatever was stored before.
     */
    public static void putRegisterChannels(Context context, List<IPushChannel> channels) {
        if (null == channels || channels.size() == 0) {
            return;
        }

        // Example: channels A and B build "A,B," and the trailing comma is cut to store "A,B". Null
        // entries are skipped; with no name at all nothing is stored, so the cut never runs on an
        // empty string.
        String data = "";
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i) != null) {
                data += channels.get(i).getPushType().getPushName() + ",";
            }
        }
        if (data.length() == 0) {
            return;
        }

        PushPrefs.putString(context, KEY_REGISTER_CHANNEL,
                data.substring(0, data.length() - 1));
    }

    /**
     * Each stored name goes through PushType.valueOf, so getPushName() must equal the enum
     * constant name or valueOf throws IllegalArgumentException. With nothing stored the result is
     * an empty list.
     */
    public static List<PushConstants.PushType> getRegisterChannels(Context context) {
        List<PushConstants.PushType> value = new ArrayList<>();
        String data = PushPrefs.getString(context, KEY_REGISTER_CHANNEL);
        if (!TextUtils.isEmpty(data)) {
            String[] datas = data.split(",");
            for (int i = 0; i < datas.length; i++) {
                value.add(PushConstants.PushType.valueOf(datas[i]));
            }
        }

        return value;
    }

    public static void removeFailTag(Context context, PushConstants.PushType pushType, String tag) {
        PushTagStore.removeFailTag(context, pushType, tag);
    }

    /**
     * 获取对应推送通道的开关状态
     */
    public static boolean isPushEnabled(Context context,
                                 PushConstants.PushType pushType) {
        // A channel counts as enabled only if it is in the registered list and its flag was stored
        // as true; otherwise false.
        List<PushConstants.PushType> types = getRegisterChannels(context);
        if (null != types && types.contains(pushType)) {
            return PushPrefs.getBoolean(context, KEY_PUSH_ENABLE + pushType.getPushType(), false);
        }

        return false;
    }

    static void setPushEnable(Context context, PushConstants.PushType pushType, boolean enabled) {
        // The key is the prefix followed by the channel's getPushType() value, so each channel has
        // its own flag.
        PushPrefs.putBoolean(context, KEY_PUSH_ENABLE + pushType.getPushType(), enabled);
    }

    public static void setPushChannelSupport(Context context, PushConstants.PushType pushType, boolean isNotifyEnable) {
        PushPrefs.putBoolean(context, KEY_PUSH_SUPPORT + pushType.getPushType(), isNotifyEnable);
    }

    public static boolean isPushChannelSupport(Context context, PushConstants.PushType pushType) {
        return PushPrefs.getBoolean(context, KEY_PUSH_SUPPORT + pushType.getPushType());
    }

    /**
     * Runs on PushExecutor. User clicks skip the arrived notification, and a wrapped "info" object
     * is the part recorded and checked. Only payload channels are checked for repeats; a repeat
     * goes to onIgnorePushHandler and the ignored listener. The handler always receives the
     * original data string. A JSONException notifies the parse error listener, and every other
     * exception is only logged.
     */
    private static void doReceivePushData(final Context context, final PushConstants.PushType pushType, final String data, final boolean userClicked) {
        PushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!userClicked) {
                        onPushMessageArrived(context, pushType, data, userClicked);
                    }

                    PushMessageRecorder recorder = PushMessageRecorder.getInstance(context);
                    JSONObject obj = new JSONObject(data);
                    if (obj.has("info")) {
                        obj = obj.optJSONObject("info");
                    }
                    final IPushHandler handler = KDPushManager.getInstance(context).getPushHandler();

                    IPushChannel channel = KDPushManager.getPushChannel(pushType);
                    if (null != channel && channel.getNotifyType() == IPushChannel.NotifyType.TYPE_PAYLOAD) {
                        if (recorder.isRepeated(context, obj)) {
                            if (null != handler) {
                                PushUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.onIgnorePushHandler(pushType, data);
                                    }
                                });
                            }
                            onPushMessageIgnored(context, pushType, data);
                            logger.e("receive repeat message");
                            return;
                        }
                    }

                    // Recorded before the handler is posted, so a second copy arriving later is
                    // seen as repeated.
                    recorder.record(context, obj);
                    if (null != handler) {
                        PushUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onPushHandler(pushType, data, userClicked);
                            }
                        });
                    }
                } catch (JSONException e) {
                    KDPushManager.getInstance(context).notifyOnParsePushMessageError(context, pushType, data, e.getMessage());
                    logger.e("parser push message error", e);
                } catch (Exception e) {
                    logger.e("receive push error", e);
                }
            }
        });
    }

    /**
     * Starts as true, so a parse failure or a missing "ch" drops the message. "ch" is a bitmask
     * cut to its low 8 bits; the message is kept when all bits of the channel value are set in it.
     * Example: channel value 4 with ch 6 gives 6 & 4 = 4, kept; with ch 2 gives 0, dropped.
     */
    private static boolean shouldIgnoreByChannel(Context context, String data, PushConstants.PushType pushType) {
        boolean shouldIgnore = true;
        try{
            JSONObject obj = new JSONObject(data);
            if (obj.has("info")) {
                obj = obj.optJSONObject("info");
            }

            byte bitValue = (byte)obj.optInt("ch");
            byte pushValue = (byte) pushType.getPushType();
            if ((bitValue & pushValue) == pushType.getPushType()) {
                shouldIgnore = false;
            }
        }catch (Exception e){
        }

        return shouldIgnore;
    }

    /**
     * Unchanged tokens stop here, so tags and reports are refreshed only when a channel's token is
     * new or different. The new token is saved, stored tags are set and deleted tags removed on
     * that channel, and after 5000 ms all tokens are reported with the interval ignored.
     */
    private static void checkOrReportPushToken(final Context context, PushConstants.PushType pushType, final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (!isTokenChange(context, pushType, token)) {
            logger.d("ignore report token cause token not change["+ pushType.getPushName() +"]");
            return;
        }

        if (!TextUtils.isEmpty(token)) {
            PushTokenStore.saveToken(context, pushType, token);
        }

        KDPushManager.getInstance(context);

        IPushChannel channel = KDPushManager.getPushChannel(pushType);
        if (null != channel) {
            List<String> tags = PushTagStore.getTags(context);
            if (null != tags && tags.size() > 0) {
                logger.d("tag list:" + tags.toString());
                channel.setTags(context, tags);
            }

            // Deleted tags are applied even when the tag list is empty.
            channel.deleteTags(context, PushTagStore.getDeletedTags(context, channel.getPushType()));
        }

        PushUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportToken(context, true);
            }
        }, 5000);
    }

    static void reportToken(Context context, boolean isIgnoreInterval) {
        reportToken(context, null, null, isIgnoreInterval);
    }

    /**
     * With no stored tokens the no-token listener is notified; a normal call stops there, while a
     * forced call continues but reaches nothing because the private reportToken returns on empty
     * input. The rest runs on PushExecutor and reads and writes the shared static state.
     */
    static void reportToken(final Context context, final Map<String, String> params, final IReportTokenCallback reportCallback,
                            final boolean isIgnoreInterval) {
        final List<TokenInfo> tokens = PushTokenStore.getTokens(context);
        if (null == tokens || tokens.size() == 0) {
            KDPushManager.getInstance(context).notifyOnReportNoTokenError(context);
            logger.d("has no push channel Or did not succeed in obtaining Token");
            if (!isIgnoreInterval) {
                return;
            }
        }

        PushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                logger.d("start to report token " + tokens.toString());
                // Skips only when the last report succeeded with a list equal element by element
                // and the interval is not being ignored.
                if (mLastReportStatus && null != mLastReportTokens && mLastReportTokens.equals(tokens)
                        && !isIgnoreInterval) {
                    logger.d("Two reported data consistent, ignored");
                    return;
                }

                // Updated before the interval check, so a throttled attempt still becomes the list
                // compared next time.
                mLastReportTokens = tokens;

                long lastTime = PushPrefs.getLong(context, KEY_LAST_REPORT_TOKEN_TIME);
                // Math.abs also throttles when the clock went backwards; for example a success two
                // days ago gives 172800000, below 432000000, so nothing is sent.
                if (!isIgnoreInterval && Math.abs(System.currentTimeMillis() - lastTime) < MIN_INTERVAL) {
                    return;
                }
                reportToken(context, params, reportCallback, tokens);
            }
        });
    }

    /**
     * The passed list is only checked for emptiness and sent with error notifications; the
     * delegate receives pushManager.getTokens() instead. Every exception, including the
     * missing-delegate RuntimeException, is caught here, logged and passed to the callback's
     * onReportTokenFail.
     */
    private static void reportToken(final Context context, Map<String, String> params,
                                    final IReportTokenCallback reportCallback, final List<TokenInfo> tokens) {
        try{
            if (null == tokens || tokens.size() == 0) {
                return;
            }

            KDPushManager pushManager = KDPushManager.getInstance(context);
            IReportTokenDelegate reportTokenDelegate = pushManager.getReportTokenDelegate();
            if (reportTokenDelegate == null) {
                throw new RuntimeException("You must support reportTokenDelegate through KDPushManager.setReportTokenDelegate()");
            }
            final List<TokenInfo> currentTokens = pushManager.getTokens();
            reportTokenDelegate.reportToken(currentTokens, new IReportTokenCallback() {
                @Override
                public void onReportTokenSuccess() {
                    // Only success stamps the report time, so the five-day wait starts from the
                    // last successful report.
                    mLastReportStatus = true;
                    PushPrefs.putLong(context, KEY_LAST_REPORT_TOKEN_TIME, System.currentTimeMillis());
                    if (null != reportCallback) {
                        reportCallback.onReportTokenSuccess();
                    }

                    logger.d("report token success");
                }

                @Override
                public void onReportTokenFail(String errorMsg) {
                    mLastReportStatus = false;
                    // The error listener is gated by PushUtils.shouldReportError, but the caller's
                    // callback is told of every failure.
                    if (PushUtils.shouldReportError(context)) {
                        KDPushManager.getInstance(context).notifyOnReportPushTokenError(tokens, errorMsg);
                        logger.e("report token error:[" + errorMsg + "]");
                    }
                    if (null != reportCallback) {
                        reportCallback.onReportTokenFail(errorMsg);
                    }

                }
            }, params);
        }catch (Exception e){
            logger.e("report token error", e);
            if (null != reportCallback) {
                reportCallback.onReportTokenFail(e.getMessage());
            }
        }
    }

    /**
     * True when no token is stored for the channel or the stored one differs from the given token.
     */
    private static boolean isTokenChange(Context context, PushConstants.PushType pushType, String token) {
        String localToken = PushTokenStore.getToken(context, pushType);
        if (TextUtils.isEmpty(localToken) || !localToken.equals(token)) {
            return true;
        } else {
            return false;
        }
    }

    @Deprecated
    static void obtainPushTag(final Context context) {
    }
}
