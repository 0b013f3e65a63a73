/*
 * Static helpers for the IM library. They send taps on avatars, links and product cards to the
 * host app, log the user out on kick-out, build message ids and action strings, convert between
 * JSON and maps, and read app and system settings. The routing methods first try
 * IMChatConfig.mOnCustomIntentCallback. If it is unset, or gives no intent, they fall back to a
 * broadcast or activity start whose action ends with the host package name. Several static fields
 * are shared across calls: the config flags, a wrapping sequence counter, a lazily created
 * preference store and a package-to-source table. Methods that fall back to IMHelper's app context
 * need IMHelper to hold one first.
 */
package com.fenvolin.lib.im.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.extension.AbsExtensionConfig;
import com.fenvolin.lib.im.extension.ExtensionConfigManager;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.PreferenceUtils;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.wire.EConstSourceTypes;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class IMUtils {

    /**
     * Same package string as one of the keys in mAPPSource below.
     */
    public static final String BUYER_PACKET_NAME = "com.fenvolin.qualator.buyer";
    public static final String WEISHOP_PACKET_NAME = "com.fenvolin.weishop";
    /**
     * Created once when the class loads; getDefaultLogger hands out this instance.
     */
    private static IMSerialzableLogger logger = ImLoggerFactory.getLogger("kdim");

    /**
     * Seven literal alternatives; fromHtml tests the matched text against these same strings, so
     * any change here must be matched by a branch there.
     */
    private static final String HTML_MATCHER_PATTERN ="&amp;|&quot;|&nbsp;|&lt;|&gt;|<br>|&apos;";

    /**
     * Private constructor: only the static members are used.
     */
    private IMUtils() {
    }

    /**
     * Shortcut for a tap that is not from the group member list, with headContactBy 0.
     */
    public static void sendContactHeadClickBroadcast(Context context, IMContact contact, int pageType, long gid) {
        sendContactHeadClickBroadcast(context, contact, pageType, gid, false, 0);
    }

    /**
     * Reports a tap on a contact's avatar. A host intent from the callback wins; otherwise a
     * broadcast or activity start is made with the contact.info action. All exceptions are caught
     * and logged, so callers never see a failure here.
     */
    public static void sendContactHeadClickBroadcast(Context context, IMContact contact, int pageType, long gid, boolean fromGroupMemberList,
                                                     int headContactBy) {
        try {
            // The contact is copied into a new object of the same type, so the intent carries its
            // own copy; a contact of any other type leaves this null and null is sent.
            IMContact newContact = null;
            if (contact instanceof IMChatContact) {
                newContact = new IMChatContact(contact.mId);
                newContact.copyFrom(contact);
            } else if (contact instanceof IMChatGroupInfo) {
                newContact = new IMChatGroupInfo(contact.mId);
                newContact.copyFrom(contact);
            }
            // 1 marks a tap from the group member list, 0 any other source; it travels as
            // key_chatac_history_type in the default intent and as an argument to the callback.
            int historyType = fromGroupMemberList ? 1 : 0;

            Intent intent = null;
            if (IMChatConfig.mOnCustomIntentCallback != null) {
                intent = IMChatConfig.mOnCustomIntentCallback.contactHeadClickIntent(pageType, newContact, gid, historyType, headContactBy);
            }

            // A host intent stops the default path in every case; the SDK only sends it on when
            // the host set key_need_im_sdk_dispose to true.
            if (intent  != null) {
                boolean sendBroadcast = intent.getBooleanExtra("send_broadcast_intent", false);
                boolean needDispose = intent.getBooleanExtra("key_need_im_sdk_dispose", false);
                if (!needDispose) {
                    return;
                }
                // The intent's own send_broadcast_intent flag or the global broadcast flag picks a
                // broadcast; with neither, the same intent starts an activity.
                if (sendBroadcast || IMChatConfig.mStartActivityByBroadcast) {
                    AppUtils2.sendBroadcastSafely(context, intent);
                } else {
                    AppUtils2.startActivitySafely(context, intent);
                }
                return;
            }
            // 发广播
            Intent broadcastIntent = new Intent(ActionUtil.getStartContactInfoAction(context));
            broadcastIntent.putExtra("contact", newContact);
            broadcastIntent.putExtra("key_chatac_history_type", historyType);
            broadcastIntent.putExtra("key_chat_type", pageType);
            broadcastIntent.putExtra("key_head_contact_by", headContactBy);
            // 群聊时附带群id
            if (pageType == 1) {
                broadcastIntent.putExtra("gid", gid);
            }

            // The null check guards only the broadcast route; the activity route passes context to
            // startActivitySafely as it is.
            if (IMChatConfig.mStartActivityByBroadcast) {
                if (context != null) {
                    AppUtils2.sendBroadcastSafely(context, broadcastIntent);
                }
            } else {
                AppUtils2.startActivitySafely(context, broadcastIntent);
            }
        } catch (Exception e) {
            ImLog.error("sendContactHeadClickBroadcast-->", e);
        }

    }

    /**
     * 根据alias打开页面信息
     *
     * @param alias         页面别名
     * @param actionMapJson 点击附带类容
     */
    public static void openPageByAlias(Context context, String alias, Map<String, Object> actionMapJson) {
        if (IMChatConfig.mOnCustomIntentCallback != null) {
            IMChatConfig.mOnCustomIntentCallback.startPageByAlias(context, alias, actionMapJson);
        }
    }

    /**
     * Opens a tapped URL. The order is: host bundle callback (mStartWebLinkClickByApp), then a
     * host intent, then a weblink broadcast if some receiver is registered for it, and last a
     * plain ACTION_VIEW. A callback that returns a null intent falls through to the default path.
     */
    public static void processUrlInMsg(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        ImLog.debug("url click is:" + url);
        if (IMChatConfig.mOnCustomIntentCallback != null) {
            if (IMChatConfig.mStartWebLinkClickByApp) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                IMChatConfig.mOnCustomIntentCallback.startWebLinkClick(bundle);
                return;
            } else {
                Intent intent = IMChatConfig.mOnCustomIntentCallback.startWebLinkClickIntent();
                if (intent != null) {
                    intent.putExtra("url", url);
                    if (IMChatConfig.mStartActivityByBroadcast) {
                        AppUtils2.sendBroadcastSafely(context, intent);
                    } else {
                        AppUtils2.startActivitySafely(context, intent);
                    }
                    return;
                }
            }
        }
        // The action is weblink plus the package suffix, so only receivers in this host app's
        // scheme match.
        final Intent intent = new Intent(ActionUtil.getStartWebLinkAction(context));
        intent.putExtra("url", url);
        // The receiver query decides between the broadcast and the system viewer; with no
        // receiver, the broadcast would go unseen.
        List<ResolveInfo> receiver = context.getPackageManager().queryBroadcastReceivers(intent, 1);
        if (receiver == null || receiver.isEmpty()) {
            try {
                Uri uri = Uri.parse(url);
                final Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Tags the view intent with this app's package as the browser application id.
                openLinkIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(openLinkIntent);
            } catch (ActivityNotFoundException e) {
                ImLog.warn("intent:action_view:url is error");
            }
        } else {
            AppUtils2.sendBroadcastSafely(context, intent);
        }
        ImLog.verbose("click url:" + url);
    }

    /**
     * Same routing as processUrlInMsg, with product_id and product_name added to every route's
     * bundle or intent. A null product, null context or empty productLink returns at once without
     * logging.
     */
    public static void processProductUrlInMsg(Context context, IMBusBean.Product product) {
        if (product == null || context == null) {
            return;
        }
        String url = product.productLink;
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (IMChatConfig.mOnCustomIntentCallback != null) {
            if (IMChatConfig.mStartWebLinkClickByApp) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("product_id", product.productID);
                bundle.putString("product_name", product.productName);
                IMChatConfig.mOnCustomIntentCallback.startWebLinkClick(bundle);
                return;
            } else {
                Intent intent = IMChatConfig.mOnCustomIntentCallback.startWebLinkClickIntent();
                if (intent != null) {
                    intent.putExtra("url", url);
                    intent.putExtra("product_id", product.productID);
                    intent.putExtra("product_name", product.productName);
                    if (IMChatConfig.mStartActivityByBroadcast) {
                        AppUtils2.sendBroadcastSafely(context, intent);
                    } else {
                        AppUtils2.startActivitySafely(context, intent);
                    }
                    return;
                }
            }
        }

        final Intent intent = new Intent(ActionUtil.getStartWebLinkAction(context));
        intent.putExtra("url", url);
        intent.putExtra("product_id", product.productID);
        intent.putExtra("product_name", product.productName);
        List<ResolveInfo> receiver = context.getPackageManager().queryBroadcastReceivers(intent, 1);
        if (receiver == null || receiver.isEmpty()) {
            try {
                Uri uri = Uri.parse(url);
                final Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, uri);
                // The product extras are also put on the ACTION_VIEW intent, for whatever activity
                // opens the link.
                openLinkIntent.putExtra("product_id", product.productID);
                openLinkIntent.putExtra("product_name", product.productName);
                openLinkIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(openLinkIntent);
            } catch (ActivityNotFoundException e) {
                ImLog.warn("intent:action_view:url is error");
            }
        } else {
            AppUtils2.sendBroadcastSafely(context, intent);
        }
        ImLog.verbose("click url:" + url);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseAttributes(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        Map<String, Object> returnMap = new HashMap<String, Object>();
        try {
            JSONObject json = new JSONObject(message);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object obj = json.get(key);
                returnMap.put(key, obj);
            }
        } catch (Exception e) {
            ImLog.warn("has fail:" + e.getMessage());
        }
        return returnMap;
    }

    /**
     * Turns the map into JSON text, giving "" where getAttributesOfJson gives null, so callers
     * never get a null string.
     */
    public static String getAttributesOfJsonStr(Map<String, Object> map) {

        JSONObject json = getAttributesOfJson(map);

        if (json == null) {
            return "";
        }
        return json.toString();
    }

    /**
     * Builds a JSONObject from the map, skipping empty keys and null values. Example: {"a":1,
     * "":2, "b":null} gives {"a":1}. A null or empty map returns null, and so does any value
     * JSONObject.put rejects, such as NaN; then the whole result is lost, not just that key.
     */
    public static JSONObject getAttributesOfJson(Map<String, Object> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            for (String key : map.keySet()) {
                Object obj = map.get(key);
                if (!TextUtils.isEmpty(key) && obj != null) {
                    json.put(key, obj);
                }
            }
            return json;
        } catch (Exception e) {
            ImLog.warn("has fail:" + e.getMessage());
            return null;
        }
    }


    /**
     * 当被踢下线时，进行退出登录
     */
    public static void onKickout(Context context) {
        // The kicked-out flag set at the end of this method makes later calls return here.
        if (context == null || IMSessionManager.getInstance().isKickedOut()) {
            ImLog.debug("im has not login");
            return;
        }
        boolean isLogin = IMSessionManager.getInstance().isLogin();
        // The broadcasts go out only if a session is live; logout and the kicked-out flag below
        // still run when it is not.
        if (isLogin) {
            if (IMChatConfig.mSendKickOutBroadcast) {
                final Intent kickOutIntent = new Intent(ActionUtil.getKickedOutAction(context));
                // Sent as an ordered broadcast with the default category and no receiver
                // permission, so receivers run one at a time and may stop it.
                kickOutIntent.addCategory(Intent.CATEGORY_DEFAULT);
                AppUtils2.sendOrderedBroadcastSafely(context, kickOutIntent, null);
            }
            // 下面这个面向微店生效
            AppUtils2.sendBroadcastSafely(context, new Intent(ActionUtil.getKickoutOutActionForWeishopAction(context)));
        }

        // Logout runs first; the kicked-out flag is set after it, on the UI thread.
        IMHelper.getInstance().logout();
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                IMSessionManager.getInstance().setKickedOut(true);
            }
        });

        ImLog.debug("receive logout action");

    }

    /**
     * Milliseconds times 1000 plus a sequence in 1..899, so the sequence never carries into the
     * next millisecond's range. Example: time 5 ms with sequence 37 gives 5037.
     */
    public static long createUniqueMsgId() {
        return System.currentTimeMillis() * 1000 + IMUtils.getAtomicInt();
    }

    /**
     * Shared by all callers of getAtomicInt; starts at 1, so the first value returned is 2.
     */
    private static AtomicInteger mSequenceGenerator = new AtomicInteger(1);

    /**
     * Lock-free increment that wraps: it reads the value, works out the next one, and retries if
     * another thread changed it in between. Example: prev 899 gives next 900, which is reset to 1,
     * so results stay in 1..899.
     */
    public static int getAtomicInt() {
        int prev;
        int next;
        do {
            prev = mSequenceGenerator.get();
            next = prev + 1;
            if (next >= 900) {//取900以内
                next = 1;
            }
        } while (!mSequenceGenerator.compareAndSet(prev, next));
        return next;
    }

    /**
     * Created on first use by getPreferenceEntry and reused after that.
     */
    private static PreferenceUtils.PreferenceStore mPreferenceEntry;

    /**
     * Lazily opens the "im_info" store with IMHelper's app context, so IMHelper must hold its
     * context before the first call.
     */
    public static PreferenceUtils.PreferenceStore getPreferenceEntry() {
        if (mPreferenceEntry == null) {
            mPreferenceEntry = PreferenceUtils.getStore(IMHelper.getInstance().getAppContext(), "im_info");
        }
        return mPreferenceEntry;
    }

    public static Context getAppContext() {
        return IMHelper.getInstance().getAppContext();
    }

    // 统一进行来源处理
    private static final Map<String, EConstSourceTypes> mAPPSource = new HashMap<>();

    static {
        mAPPSource.put("com.fenvolin.haidai", EConstSourceTypes.CLIENT_TYPE_NATIVE_ANDROID_DAIGOU);
        mAPPSource.put("com.chunfen.brand5", EConstSourceTypes.CLIENT_TYPE_NATIVE_ANDROID_BANJIA);
        mAPPSource.put("com.geili.fenvolin", EConstSourceTypes.CLIENT_TYPE_NATIVE_ANDROID_FENVOLIN);
        mAPPSource.put("com.fenvolin.qualator.buyer", EConstSourceTypes.CLIENT_TYPE_NATIVE_ANDROID_QUALATOR20);
        mAPPSource.put("com.fenvolin.weishop", EConstSourceTypes.CLIENT_TYPE_NATIVE_ANDROID_QUALATOR);
        mAPPSource.put("com.qualator.smartstore", EConstSourceTypes.CLIENT_TYPE_NATIVE_ANDROID_QUALATOR);
        mAPPSource.put("com.fenvolin.shangxin", EConstSourceTypes.CLIENT_TYPE_NATIVE_ANDROID_SHANGXIN);
    }

    /**
     * Returns null for a package not in mAPPSource.
     */
    public static EConstSourceTypes getSourceType(Context context) {
        return mAPPSource.get(context.getPackageName());
    }

    /**
     * Action names for app-level IM events, each built from a fixed prefix and the package suffix.
     * getGroupSpeakBannedAction and getGroupDisturbAction join the suffix without a dot, so
     * senders and receivers must both build the name through these methods for them to match.
     */
    public static final class CustomBroadcastActions {
        public static String getEvaluateAction(Context context) {
            return "com.fenvolin.im.evaluate" + "." + ActionUtil.getBroadcastSuffix(context);
        }

        public static String getGroupSpeakBannedAction(Context context) {
            return "com.fenvolin.im.group.speak.banned" + ActionUtil.getBroadcastSuffix(context);
        }

        public static String getGroupDisturbAction(Context context) {
            return "com.fenvolin.im.group.disturb" + ActionUtil.getBroadcastSuffix(context);
        }

        public static String getChatDialogFinishAction(Context context) {
            return "com.fenvolin.im.chat.dialog.finish" + "." + ActionUtil.getBroadcastSuffix(context);
        }

        public static String getChatMoreTabChangeAction(Context context) {
            return "com.fenvolin.im.chat.more.fragment.tab.change" + "." + ActionUtil.getBroadcastSuffix(context);
        }

        public static String getRefreshCustomFaceAction(Context context) {
            return "com.fenvolin.refresh.custom.face" + "." + ActionUtil.getBroadcastSuffix(context);
        }
    }

    /**
     * Builds the broadcast actions used between the IM library and its host app. Most of them end
     * with "." and the package suffix, so each host app gets its own action names.
     * getCustomerMsgAllotAction, getBlockUserSuccessAction and
     * getFoldContactLoadAllBroadcastAction add the suffix with no dot.
     */
    public static final class ActionUtil {
        public static String getNewMessageBroadcastAction(Context context) {
            return "com.fenvolin.newmsg" + "." + getBroadcastSuffix(context);
        }

        public static String getNewWeChatMessageBroadcastAction(Context context) {
            return "com.fenvolin.newmsg.wechat" + "." + getBroadcastSuffix(context);
        }

        public static String getNewWeChatAppMessageBroadcastAction(Context context) {
            return "com.fenvolin.newmsg.wechat.app" + "." + getBroadcastSuffix(context);
        }

        public static String getStartChatAction(Context context) {
            return "com.fenvolin.startchat" + "." + getBroadcastSuffix(context);
        }

        public static String getStartNewSpaceGroupAction(Context context) {
            return "com.fenvolin.startnewspacegroup" + "." + getBroadcastSuffix(context);
        }

        public static String getStartShareAction(Context context) {
            return "com.fenvolin.startshare" + "." + getBroadcastSuffix(context);
        }

        public static String getConversationChangeAction(Context context) {
            return "com.fenvolin.load.conversation.change" + "." + getBroadcastSuffix(context);
        }

        public static String getLoadHistoryContactAction(Context context) {
            return "com.fenvolin.load.contact.history" + "." + getBroadcastSuffix(context);
        }

        public static String getGroupContactLoadSuccessAction(Context context) {
            return "com.fenvolin.load.contact.group" + "." + getBroadcastSuffix(context);
        }

        public static String getStartChatListAction(Context context) {
            return "com.fenvolin.startchatlist" + "." + getBroadcastSuffix(context);
        }

        /**
         * Used by both URL routing methods for their default broadcast.
         */
        public static String getStartWebLinkAction(Context context) {
            return "com.fenvolin.weblink" + "." + getBroadcastSuffix(context);
        }

        public static String getReeditRecallMsgAction(Context context) {
            return "com.fenvolin.reedit.recallmsg" + "." + getBroadcastSuffix(context);
        }

        public static String getWelcomeJoinMemberAction(Context context) {
            return "com.fenvolin.welcome.join.member" + "." + getBroadcastSuffix(context);
        }

        /**
         * Used as the default intent action in sendContactHeadClickBroadcast.
         */
        public static String getStartContactInfoAction(Context context) {
            return "com.fenvolin.contact.info" + "." + getBroadcastSuffix(context);
        }

        /**
         * Used by onKickout for its ordered broadcast.
         */
        public static String getKickedOutAction(Context context) {
            return "com.fenvolin.actioo.kickedout" + "." + getBroadcastSuffix(context);
        }

        public static String getKickoutOutActionForWeishopAction(Context context) {
            return "com.fenvolin.action.kickedoutforweishop" + "." + getBroadcastSuffix(context);
        }

        public static String getRecommendProductAction(Context context) {
            return "com.fenvolin.action.recommend.product" + "." + getBroadcastSuffix(context);
        }

        public static String getUserKickedOutFromGroupAction(Context context) {
            return "com.fenvolin.action.kickedout.group" + "." + getBroadcastSuffix(context);
        }

        public static String getExitWhenKickOutAction(Context context) {
            return "com.fenvolin.action.exit.when_kickout" + "." + getBroadcastSuffix(context);
        }

        public static String getReportBroadcastAction(Context context) {
            return "com.fenvolin.report" + "." + getBroadcastSuffix(context);
        }

        public static String getSourceJumpAction(Context context) {
            return "com.fenvolin.source.jump" + "." + getBroadcastSuffix(context);
        }

        public static String getRefreshRecentAction(Context context) {
            return "com.fenvolin.im.refreshInUIThread" + "." + getBroadcastSuffix(context);
        }

        public static String getRefreshSubAccountStatusAction(Context context) {
            return "com.fenvolin.im.refresh.sub.account.status" + "." + getBroadcastSuffix(context);
        }

        public static String getCloseShareActivityAction(Context context) {
            return "com.fenvolin.im.close.shareactivity" + "." + getBroadcastSuffix(context);
        }

        public static String getToIMUserSetting(Context context) {
            return "com.fenvolin.im.user.setting" + "." + getBroadcastSuffix(context);
        }

        public static String getCustomerMsgAllotAction(Context context) {
            return "com.fenvolin.im.user.setting.msg.allot" + getBroadcastSuffix(context);
        }

        public static String getBlockUserSuccessAction(Context context) {
            return "com.fenvolin.im.block.user" + getBroadcastSuffix(context);
        }

        public static String getRefreshChatAction(Context context) {
            return "com.fenvolin.im.refreshInUIThread.chat" + "." + getBroadcastSuffix(context);
        }

        public static String getOnlineStatusChangeAction(Context context) {
            return "com.fenvolin.im.online.status.change" + "." + getBroadcastSuffix(context);
        }

        public static String getCustomContactMessage(Context context) {
            return "com.fenvolin.im.getcustom.contact.message" + "." + getBroadcastSuffix(context);
        }

        public static String getNotifyNewMessageAction(Context context) {
            return "com.fenvolin.im.notify.new.message" + "." + getBroadcastSuffix(context);
        }

        public static String getSubAccountNewMessageBroadcastAction(Context context) {
            return "com.fenvolin.subaccount.newmsg" + "." + getBroadcastSuffix(context);
        }

        public static String getSubAccountToMainBroadcastAction(Context context) {
            return "com.fenvolin.subaccount.tomain" + "." + getBroadcastSuffix(context);
        }

        public static String getWeChatNewMessageBroadcastAction(Context context) {
            return "com.fenvolin.wechat.newmsg" + "." + getBroadcastSuffix(context);
        }

        public static String getWeChatAppNewMessageBroadcastAction(Context context) {
            return "com.fenvolin.wechat.app.newmsg" + "." + getBroadcastSuffix(context);
        }

        public static String getFoldContactLoadAllBroadcastAction(Context context) {
            return "com.fenvolin.im.contact.fold.loadall" + getBroadcastSuffix(context);
        }

        /**
         * 通知出现变化
         */
        public static String notifyFixationNotifySwitchStatus(Context context) {
            return "com.fenvolin.im.fixation.notify.switch.status" + "." + getBroadcastSuffix(context);
        }

        /**
         * 通知App重新初始化IM
         */
        public static String notifyAppReinitIM(Context context) {
            return "com.fenvolin.im.notify.reinit" + "." + getBroadcastSuffix(context);
        }

        /**
         * 如果是相同的微信联系人，则清除未读
         */
        public static String notifyWeChatSingleContactClearUnread(Context context) {
            return "com.fenvolin.im.wechat.single.clearunread" + "." + getBroadcastSuffix(context);
        }

        /**
         * 如果是相同的微信联系人，并且不在主界面中，则通知未读新消息
         */
        public static String notifyWeChatAppSingleContactNotify(Context context) {
            return "com.fenvolin.im.wechat.app.single.notify" + "." + getBroadcastSuffix(context);
        }

        /**
         * 如果是相同的微信联系人，则清除未读
         */
        public static String notifyWeChatAppSingleContactClearUnread(Context context) {
            return "com.fenvolin.im.wechat.app.single.clearunread" + "." + getBroadcastSuffix(context);
        }

        /**
         * 通知连锁店进度值
         */
        public static String notifyChainShopRefreshProgressAction(Context context) {
            return "com.fenvolin.im.chain.shop.refresh.progress" + "." + getBroadcastSuffix(context);
        }

        /**
         * 通知连锁店回首页
         */
        public static String notifyChainShopRefreshGoHomeAction(Context context) {
            return "com.fenvolin.im.chain.shop.refresh.go.home" + "." + getBroadcastSuffix(context);
        }

        /**
         * 通知连锁店刷新完成
         */
        public static String notifyChainShopRefreshCompleteAction(Context context) {
            return "com.fenvolin.im.chain.shop.refresh.complete" + "." + getBroadcastSuffix(context);
        }

        /**
         * The suffix is "package." plus the package name, so the same action string is built in
         * each host app. A null context falls back to the IMHelper app context. For example,
         * getStartWebLinkAction for package "a.b" gives "com.fenvolin.weblink.package.a.b".
         */
        private static String getBroadcastSuffix(Context context) {
            return "package." + ((context == null) ? IMHelper.getInstance().getAppContext() : context).getPackageName();
        }

        /**
         * Fixed action with no package suffix, so it is the same in every host app.
         */
        public static String getCustomerWorkSettingAction() {
            return "com.fenvolin.intent.action.OPEN_CUSTOMER_WORK_SETTING";
        }

        /**
         * Returns one fixed string whatever context is passed.
         */
        public static String getLoginForegroundAction(Context context) {
            return "com.fenvolin.action.new.foreground.login";
        }
    }

    /**
     * Returns 6001 when IMHelper has no app context; otherwise the host package must be listed in
     * mAPPSource for the lookup to give a type.
     */
    public static int getSourceTypeValue() {
        Context context = IMHelper.getInstance().getAppContext();
        if (context == null) {
            return 6001;
        } else {
            return mAPPSource.get(context.getPackageName()).getValue();
        }
    }

    /**
     * Same lookup as getSourceTypeValue() but with the caller's context; a null context again
     * gives 6001.
     */
    public static int getSourceTypeValue(Context context) {
        if (context == null) {
            return 6001;
        } else {
            return mAPPSource.get(context.getPackageName()).getValue();
        }
    }

    /**
     * 获取appversionname
     */
    public static final String getAppVersionName(Context context) {
        // Reads the package info through PrivacyProxyCall.Proxy rather than calling the
        // PackageManager directly; returns null if the package is not found.
        PackageManager pm = context.getPackageManager();
        String versionName = null;
        try {
            versionName = PrivacyProxyCall.Proxy.getPackageInfo
                    (pm, context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ImLog.error("failed to get app version name", e);
        }
        return versionName;
    }

    /**
     * 获取app versionCode
     */
    public static final int getAppVersionCode(Context context) {

        // Reads the int versionCode of this app's own package; 0 is returned when the lookup
        // fails.
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = PrivacyProxyCall.Proxy.getPackageInfo(pm, context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ImLog.error("failed to get app version code", e);
        }
        return versionCode;

    }

    /**
     * Saves the flag at once with commitBoolean under the per-chat key from createLoadKey.
     */
    public static void setShouldLoadHistoryMsg(long chatId, boolean isLoad) {
        getPreferenceEntry().commitBoolean(createLoadKey(chatId), isLoad);
    }

    /**
     * 会话对象聊天记录是否需要从服务端读取
     */
    public static boolean shouldLoadHistory(long chatId, boolean isGroup) {
        // A chat never written by setShouldLoadHistoryMsg reads as true, so history is fetched by
        // default.
        return getPreferenceEntry().getBoolean(createLoadKey(chatId), true);
    }

    /**
     * Example: chat id 42 gives "key_history_chat_42".
     */
    private static String createLoadKey(long chatId) {
        return "key_history_chat_" + chatId;
    }

    @Deprecated
    public static IMSerialzableLogger getDefaultLogger() {
        return logger;
    }

    /**
     * Returns false every time.
     */
    public static boolean isMsgLog() {
        return false;
    }

    /**
     * 对象转int（若对象为null，则转0）
     */
    public static int convertInteger(Integer integerValue) {
        return integerValue != null ? integerValue : 0;
    }

    /**
     * 对象转int（若对象为null，则转defaultValue）
     */
    public static int convertInteger(Integer integerValue, int defaultValue) {
        return integerValue != null ? integerValue : defaultValue;
    }

    /**
     * 对象转long（若对象为null，则转0）
     */
    public static long convertLong(Long longValue) {
        return longValue != null ? longValue : 0;
    }

    /**
     * 对象转short（若对象为null，则转0）
     */
    public static short convertShort(Short shortValue) {
        return shortValue != null ? shortValue : 0;
    }

    /**
     * Null becomes 0.0.
     */
    public static double convertDouble(Double doubleValue) {
        return doubleValue != null ? doubleValue : 0;
    }

    /**
     * This is a single left-to-right pass, so output is never rescanned. "&amp;lt;" becomes
     * "&lt;", not "<". Only the seven entities in HTML_MATCHER_PATTERN are decoded; any other
     * entity is left as it is. Empty or null input returns "".
     */
    public static String fromHtml(String source){
        if (TextUtils.isEmpty(source)){
            return "";
        }

        // The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile(HTML_MATCHER_PATTERN);
        Matcher matcher = pattern.matcher(source);
        StringBuffer buffer = new StringBuffer();

        // Each match is exactly one of the seven literals, so one branch below always runs;
        // appendReplacement copies the text before the match, then the replacement.
        while (matcher.find()){
            if ("&amp;".equals(matcher.group())){
                // The replacement strings hold no "$" or "\", so appendReplacement uses them as
                // plain text.
                matcher.appendReplacement(buffer,"&");
            }else if ("&quot;".equals(matcher.group())){
                matcher.appendReplacement(buffer,"\"");
            }else if ("&nbsp;".equals(matcher.group())){
                matcher.appendReplacement(buffer," ");
            }else if ("&lt;".equals(matcher.group())){
                matcher.appendReplacement(buffer,"<");
            }else if ("&gt;".equals(matcher.group())){
                matcher.appendReplacement(buffer,">");
            }else if ("<br>".equals(matcher.group())){
                matcher.appendReplacement(buffer,"\n");
            }else if ("&apos;".equals(matcher.group())){
                matcher.appendReplacement(buffer,"'");
            }
        }
        // Copies the text after the last match; with no match at all this is the whole source.
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Writes a system setting and returns its result. Any exception, such as a missing
     * write-settings permission, is logged and turned into false.
     */
    public static boolean setSystemProperty(ContentResolver contentResolver,String name, String value) {
        try {
            return Settings.System.putString(contentResolver, name, value);
        } catch (Exception e) {
            ImLog.warn("has fail:" + e.getMessage());
            return false;
        }

    }

    /**
     * Reads a system setting through the privacy proxy; any exception is logged and gives null.
     */
    public static String getSystemProperty(ContentResolver contentResolver,String name) {
        try {
            return PrivacyProxyCall.Proxy
                    .getStringSystem(contentResolver, name);
        } catch (Exception e) {
            ImLog.warn("has fail:" + e.getMessage());
            return null;
        }
    }

    /**
     * File provider authority built from the package name, e.g. "a.b.im.fileprovider"; it must
     * match the authority the host declares for its provider.
     */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".im.fileprovider";
    }

    /**
     * 通知APP IM初始化信息
     */
    public static void notifyReinit() {
        Map<String, String> params = new HashMap<>();
        // IMChatConfig.mOnCustomIntentCallback 是否为空
        params.put("IMChatConfig.mOnCustomIntentCallback", (IMChatConfig.mOnCustomIntentCallback == null ? "Null" : "NotNull"));
        // ExtensionConfigManager 初始化内容
        ExtensionConfigManager mInstance = ExtensionConfigManager.getInstance();
        if (mInstance == null) {
            params.put("ExtensionConfigManager.getInstance()", "Null");
        } else {
            params.put("ExtensionConfigManager.getMsgViewTypeCount()", "" + mInstance.getMsgViewTypeCount());
            params.put("ExtensionConfigManager.getContactViewTypeCount()", "" + mInstance.getContactViewTypeCount());
            AbsExtensionConfig mExtensionConfig = mInstance.getExtensionConfig();
            if (mExtensionConfig == null) {
                params.put("ExtensionConfigManager.extensionConfig", "Null");
            } else {
                params.put("ExtensionConfigManager.extensionConfig.createImageLoader()", (mExtensionConfig.createImageLoader() == null ? "Null" : "NotNull"));
                params.put("ExtensionConfigManager.extensionConfig.getBulkItemList()", (mExtensionConfig.getBulkItemList() != null ? "" + mExtensionConfig.getBulkItemList().size() : "Null"));
            }
        }

        // The report goes out before the broadcast, so it records the state as it was before the
        // host reacts.
        IMReportManager.getInstance().sendIMInnerReport("wd_im_notify_app_reinit", "reinit.im", params);
        Context context = IMHelper.getInstance().getAppContext();
        // Uses IMHelper's app context both to send and to build the action suffix.
        AppUtils2.sendBroadcastSafely(context, new Intent(ActionUtil.notifyAppReinitIM(context)));
    }
}
