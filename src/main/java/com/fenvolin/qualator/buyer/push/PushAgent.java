/*
 * Sets up vendor push channels by device maker and routes each incoming push to one of two
 * handlers. initPushChannels registers a callback with PushRegistry, and that callback hands each
 * raw message to dispatchPushMessage. dispatchPushMessage unwraps an optional "info" object, tags
 * the payload with the push type and picks a handler by whether it has a "p" key. The HZ path
 * either routes straight into the app or posts a notification through showJumpNotification,
 * postNotification and buildNotification. The BJ path builds a JumpEntityInfo for JumpDispatcher.
 * PushReporter is called only once a message was acted on.
 */
package com.fenvolin.qualator.buyer.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.fenvolin.lib.gtpush.GtPushChannel;
import com.fenvolin.lib.hwpush.HwPushChannel;
import com.fenvolin.lib.hwpush.ManufacturerUtil;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.mipush.MiPushChannel;
import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.KDPushManager;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.meizu.MeizuPushConfig;
import com.fenvolin.lib.xgpush.XgPushChannel;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.PushMsgHandleActivity;
import com.fenvolin.qualator.buyer.jump.JumpAction;
import com.fenvolin.qualator.buyer.jump.JumpDispatcher;
import com.fenvolin.qualator.buyer.jump.JumpEntityInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.msg.NotificationConfig;
import com.jalnelix.android.lib.push.PushCallback;
import com.jalnelix.android.lib.push.PushRegistry;
import com.jalnelix.android.lib.push.PushReporter;
import com.jalnelix.android.lib.ut.util.JsonParser;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushAgent {

    private static final Logger logger = LogUtil.getLogger();
    /**
     * Last id given to a notification. It is read and advanced only inside the synchronized
     * showJumpNotification, so ids keep rising.
     */
    private static int lastNotificationId;

    /**
     * Xiaomi and Meizu devices get one channel each, and Huawei and all other devices get two. Any
     * exception is logged and not rethrown.
     */
    public static void initPushChannels(Context context){
        try {
            //添加推送支持
            List<IPushChannel> channels = new ArrayList<IPushChannel>();

            //判断机型
            if (ManufacturerUtil.isXiaomi()) {
                channels.add(new MiPushChannel());
            } else if (ManufacturerUtil.isMeizu()) {
                channels.add(new MeizuPushConfig());
            } else if (ManufacturerUtil.isHuawei()) {
                channels.add(new XgPushChannel());
                channels.add(new HwPushChannel());
            } else{
                channels.add(new GtPushChannel());
                channels.add(new XgPushChannel());
            }

            // Errors while handling a single message are caught inside the callback, so they end
            // in the log instead of propagating into PushRegistry.
            PushRegistry.register(context, new PushCallback(){
                @Override
                public void onPushHandler(PushConstants.PushType pushType, String pushMsg, boolean isForegroundMsg) {
                    super.onPushHandler(pushType, pushMsg, isForegroundMsg);
                    try{
                        dispatchPushMessage(context, pushType, pushMsg, isForegroundMsg);
                    }catch (Exception e){
                        logger.e(e.getMessage(),e);
                    }
                }

                @Override
                public void onIgnorePushHandler(PushConstants.PushType pushType,String pushMsg){
                    super.onIgnorePushHandler(pushType, pushMsg);
                }
            }, channels);
        } catch (Exception e) {
            logger.e("register push channel exception", e);
        }
    }

    public static void reportPushToken(Context context){
        KDPushManager.getInstance(context).reportToken();
    }

    /**
     * Throws if pushMsg is not a JSON object, or if an "info" key holds something other than an
     * object; the callback above catches both.
     */
    private static void dispatchPushMessage(Context context, PushConstants.PushType pushType,String pushMsg,boolean isForegound) throws Exception{
        logger.d("receive push message："+pushMsg);
        JSONObject message = new JSONObject(pushMsg);
        if (message.has("info")) {
            message = message.getJSONObject("info");
        }
        if(message != null){
            // The push type name is written into the payload itself, so it travels in every later
            // toString() that the handlers route or report.
            message.put("pushType", pushType.name());
            // A payload with a "p" key goes to the HZ path and any other payload goes to BJ; e.g.
            // {"info":{"p":"x"}} is unwrapped to {"p":"x"} and handled as HZ.
            switch (resolveOrigin(message)) {
                case FROM_BJ:
                    handleBjMessage(context, pushType, message, isForegound);
                    break;
                case FROM_HZ:
                    handleHzMessage(context, pushType, message, isForegound);
                    break;
            }
        }
    }

    /**
     * In the foreground the payload goes straight to WDBRoute and is always reported; in the
     * background it is reported only when showJumpNotification actually posted.
     */
    private static void handleHzMessage(Context context, PushConstants.PushType pushType,JSONObject message,boolean isForegound) throws Exception{
        boolean isReport = true;
        if(isForegound){
            Bundle extras = new Bundle();
            extras.putString("jumpInfo", message.toString());
            extras.putInt("push_origin", 1);
            WDBRoute.pushMsgHandler(context, Intent.FLAG_ACTIVITY_NEW_TASK, extras);
        }else{
            isReport = showJumpNotification(context, message.toString());
        }
        if(isReport){
            PushReporter.report(pushType, message.toString());
        }
    }

    /**
     * Synchronized so concurrent pushes cannot share an id. The id is also the PendingIntent
     * request code, so each notification keeps its own jumpInfo instead of FLAG_UPDATE_CURRENT
     * overwriting another's extras.
     */
    public static synchronized boolean showJumpNotification(Context context,String msgContent){
        PushData pushData = JsonParser.fromJson(msgContent, PushData.class);
        // Whole seconds, or one more than the last id, so two pushes in one second keep apart.
        lastNotificationId = Math.max((int) (System.currentTimeMillis() / 1000), lastNotificationId + 1);
        int notificationId = Math.abs(lastNotificationId);
        Intent intent = new Intent(context, PushMsgHandleActivity.class);
        intent.putExtra("jumpInfo", msgContent);
        intent.putExtra("push_origin", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Title and text come from the parsed payload, with description also used as ticker; the
        // defaults from NotificationConfig go in the parameter named iconRes.
        return postNotification(context, notificationId, intent, pushData.description, pushData.title, pushData.description, NotificationConfig.getInstance().getNotificationDefaults(context));
    }

    /**
     * Copies payload fields into a JumpEntityInfo and lets JumpDispatcher choose the action; when
     * it resolves to null nothing is launched, prepared or reported.
     */
    private static void handleBjMessage(Context context, PushConstants.PushType pushType,JSONObject message,boolean isForegound) throws Exception{
        Map<String,String> extraParam = new HashMap<String, String>();
        // bj的消息 打开页面
        JumpEntityInfo pushInfo = new JumpEntityInfo();
        pushInfo.type = message.optInt("type");
        pushInfo.title = message.optString("title");
        pushInfo.msg = message.optString("msg");
        pushInfo.name = message.optString("name");

        String ids = message.optString("ids");
        // When ids holds several query-style pairs, e.g. "id=12&sku=3", they are parsed into a map
        // and id becomes "12"; the whole map is later merged into extras.
        if (!TextUtils.isEmpty(ids) && ids.contains("&")) {
            // ids两个参数情况
            extraParam = AppUtil.parseParamsFromUrl(message.optString("ids"));
            pushInfo.id = extraParam.get("id");
        } else {
            // ids只有一个参数情况
            pushInfo.id = ids;
        }
        pushInfo.subId = message.optString("subid");
        pushInfo.from = message.optString("fr");
        pushInfo.category = message.optString("category");
        pushInfo.json = message.toString();
        pushInfo.level = message.optString("level");
        // Falls back to the url field when ids gave no id, including when the parsed pairs lacked
        // an "id" key.
        if (TextUtils.isEmpty(pushInfo.id)) {
            pushInfo.id = message.optString("url");
        }

        // Each payload key is copied as a string, then the parsed ids pairs override same-named
        // keys. Any exception skips the assignment below, so the bundle is not attached at all.
        try {
            Bundle bundle = new Bundle();
            Iterator<String> itor = message.keys();
            while (itor.hasNext()) {
                String key = itor.next();
                bundle.putString(key, message.getString(key));
            }
            if (extraParam != null) {
                for (String key : extraParam.keySet()) {
                    bundle.putString(key, extraParam.get(key));
                }
            }
            pushInfo.extras = bundle;
        } catch (Exception e) {
            e.printStackTrace();
        }
        JumpAction jumpAction = JumpDispatcher.resolve(context, pushInfo);
        if(jumpAction != null){
            if(isForegound){
                jumpAction.launch();
            }else{
                jumpAction.prepare();
            }
            PushReporter.report(pushType, message.toString());
        }
    }

    /**
     * Returns null only for a null message, and dispatchPushMessage checks for null first, so the
     * switch there never receives it.
     */
    private static PushOrigin resolveOrigin(JSONObject message){
        if(message == null){
            return null;
        }
        if (message.has("p")) {
            return PushOrigin.FROM_HZ;
        }else{
            return PushOrigin.FROM_BJ;
        }
    }

    /**
     * Posts only for a non-negative id. Cancelling first clears any notification already shown
     * under that id before the new one goes up. Returns whether it posted.
     */
    public static boolean postNotification(Context context,int notifyId, Intent intent, String tickerText, String contentTitle, String contentText, int iconRes) {
        boolean isNotify = false;
        if (notifyId >= 0) {
            Notification notification = buildNotification(context, notifyId, intent, tickerText, contentTitle, contentText, iconRes);

            if (notification != null) {
                NotificationManagerCompat manager = NotificationManagerCompat.from(context); // 通知管理器
                manager.cancel(notifyId); // 消除有相同ID的通知
                manager.notify(notifyId, notification);
                isNotify = true;
            }
        }
        return isNotify;
    }

    public static Notification buildNotification(Context context, int notifyId, Intent intent, String tickerText, String contentTitle, String contentText, int iconRes) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.app_push_icon)
                .setColor(context.getResources().getColor(R.color.wdb_red00))
                .setWhen(System.currentTimeMillis())
                .setDefaults(iconRes)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.wdb_app_logo));
        return builder.build();
    }

    static enum PushOrigin{
        FROM_HZ,
        FROM_BJ
    }
}
