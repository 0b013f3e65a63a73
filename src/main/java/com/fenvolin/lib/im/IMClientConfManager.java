/*
 * Fetches the IM client configuration from the server, keeps the JSON in preferences and turns it
 * into a cached ConfigInfo plus several static holder classes that the rest of the IM code reads.
 * checkOrUpdateClientConfig first asks reconcileSession whether the face scope changed since the
 * last successful session. It then calls updateClientConfig, which either requests at once or
 * waits until a stored interval has passed. A response is applied only if FaceManager's scope
 * token still matches the one captured before the request; applying it saves the JSON, schedules a
 * FaceManager re-init and parses it into mCacheConfigInfo. Most work on shared state locks the
 * FaceManager singleton.
 */
package com.fenvolin.lib.im;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.im.emoji.FaceEmojiHelper;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.IMUtils;
import com.jalnelix.android.lib.protocol.upload.UploadPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMClientConfManager {
    /**
     * Preference keys for the stored config JSON, the time of the last successful save, and the
     * refresh interval taken from the config's update_time; data already stored under these exact
     * strings is read back.
     */
    private static final String CLIENT_CONFIG = "im_client_config";
    private static final String KEY_LAST_CHECK_TIME = "clent_config_last_check_time";
    private static final String CLIENT_CONFIG_UPDATETIME = "im_client_config_update_time";
    /**
     * 3600 * 1000 = 3,600,000 ms; the throttled path uses it only when no positive update_time has
     * been stored.
     */
    private static final long MIN_INTERVAL_CHECK = 3600 * 1000;//1个小时去获取一次

    /**
     * In-memory copy of the scope recorded at the last successful session; null until
     * reconcileSession first loads it from preferences.
     */
    private static String lastSessionScope;
    /**
     * Mirrors the last non-null parsed ConfigInfo.isOpenMsgStatus and stays true until a config
     * has been applied.
     */
    private static boolean isOpenMsgStatus = true;
    /**
     * Filled lazily by getConfigInfo and replaced by setClientConfiguration. Most getters below
     * read it directly and return hard-coded defaults while it is null.
     */
    private static ConfigInfo mCacheConfigInfo;

    private IMClientConfManager() {
    }

    /**
     * Holds the FaceManager lock across reading the stored string, reconciling the scope and
     * issuing the request, so this setup cannot interleave with response callbacks, which lock the
     * same object.
     */
    public static void checkOrUpdateClientConfig(Context context) {
        synchronized (FaceManager.getInstance()) {
            String configStr = IMUtils.getPreferenceEntry().getString(CLIENT_CONFIG);
            boolean success = onSessionSuccess();
            // Forces a remote load when the scope changed or nothing is stored yet; for example,
            // an empty stored string always goes to the network. Otherwise the time-throttled
            // branch decides.
            updateClientConfig(configStr, success || TextUtils.isEmpty(configStr));
        }
    }

    /**
     * Sends the same client-conf request but passes the raw result to the caller; nothing is
     * saved, parsed or applied here.
     */
    public static void requestFaceConfig(IRespCallback<String> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.getClientConfRequest(), callback);
    }

    /**
     * Once set, the cached object is returned even if preferences change later, until
     * setClientConfiguration replaces it. parseConfigInfo returns null only for empty input. A
     * parse failure still yields an object holding the fields read before the failure, with
     * defaults for the rest.
     */
    public static ConfigInfo getConfigInfo() {
        if (mCacheConfigInfo != null) {
            return mCacheConfigInfo;
        }

        String configStr = IMUtils.getPreferenceEntry().getString(CLIENT_CONFIG);
        if (TextUtils.isEmpty(configStr)) {
            mCacheConfigInfo = new ConfigInfo();
        } else {
            ConfigInfo configInfo = parseConfigInfo(configStr);
            mCacheConfigInfo = configInfo == null ? new ConfigInfo() : configInfo;
        }
        return mCacheConfigInfo;
    }

    /**
     * A zeroed last-check time makes the next throttled check due at once, because the delta
     * becomes the current time. A zeroed update time falls back to one hour. The in-memory cache
     * and the static holders keep their values until the next parse.
     */
    public static void clearClientConfig() {
        IMUtils.getPreferenceEntry().putString(CLIENT_CONFIG, "");
        IMUtils.getPreferenceEntry().putLong(KEY_LAST_CHECK_TIME, 0L);
        IMUtils.getPreferenceEntry().putLong(CLIENT_CONFIG_UPDATETIME, 0L);
    }

    /**
     * Returns true only when a successful session lands on a scope that differs from a previously
     * recorded non-empty one.
     */
    static boolean onSessionSuccess() {
        return reconcileSession(true);
    }

    /**
     * Rebinds the panel scope for the current user but records nothing and always returns false.
     */
    static boolean onSessionRebuild() {
        return reconcileSession(false);
    }

    /**
     * Returns false without touching the scope when no user is logged in. The bound scope is
     * "userType:userId", for example "2:1001". The value compared and stored is FaceManager's
     * derived cache key read after binding, not that string itself.
     */
    private static boolean reconcileSession(boolean success) {
        IMSessionManager sm = IMSessionManager.getInstance();
        if (!sm.isLogin()) {
            return false;
        }

        FaceManager fm = FaceManager.getInstance();
        synchronized (fm) {
            // Binding must come before reading the cache key so that the key reflects the current
            // user.
            fm.bindPanelScope(sm.getLoginUserType() + ":" + sm.getCurrentUserId());
            String currentScope = fm.getScopeCacheKey();
            boolean changed = false;
            if (success) {
                // Loaded from preferences only while the field is null, so after the first
                // successful session in a process the in-memory value is used.
                if (lastSessionScope == null) {
                    lastSessionScope = IMUtils.getPreferenceEntry().getString("im_last_success_face_scope");
                }
                // An empty previous scope, as on the first ever login, is not treated as a change.
                // Example: stored "a", current "b" gives true; stored "" gives false.
                changed = !TextUtils.isEmpty(lastSessionScope) && !lastSessionScope.equals(currentScope);
                lastSessionScope = currentScope;
                // Persisted so that scope changes are still detected after a process restart.
                IMUtils.getPreferenceEntry().putString("im_last_success_face_scope", currentScope);
            }
            return success && changed;
        }
    }

    /**
     * 拉取客户端配置，成功后写入本地保存
     *
     * @param configStr   原始的文件字符串，用于再次赋值用
     * @param isForceLoad 强制去远端拿配置
     */
    private static void updateClientConfig(final String configStr, boolean isForceLoad) {
        // Captured before the request. Each callback compares the current token with it and drops
        // the response if the scope switched while the request was in flight.
        FaceManager fm = FaceManager.getInstance();
        final String faceScope = fm.getPanelSnapshot().getScopeToken();
        //强制去远端拿一次配置
        if (isForceLoad) {
            // Forced path, which skips the interval check. A null result is only logged and leaves
            // both the stored and the cached config untouched.
            RequestManager.sendThorRequest(HttpRequestFactory.getClientConfRequest(), new IRespCallback<String>() {
                @Override
                public void onProgress(int progress) {
                    //do nothing
                }

                @Override
                public void onSuccess(String result) {
                    if (result == null) {
                        ImLog.warn("request client conf error");
                        return;
                    }
                    // Strips any JSONP-style wrapper before saving, so the stored string is the
                    // unwrapped form.
                    String configStr = exchange(result);
                    synchronized (FaceManager.getInstance()) {
                        FaceManager fm = FaceManager.getInstance();
                        String newScope = fm.getPanelSnapshot().getScopeToken();
                        // When the scope is unchanged, the string is saved (which also refreshes
                        // the timestamps), stored again under the scope's cache key, used to
                        // re-init faces, and parsed into the cache. The saved and applied strings
                        // are therefore the same.
                        if (faceScope.equals(newScope)) {
                            saveClientConfig(configStr);
                            IMUtils.getPreferenceEntry().putString(FaceManager.getInstance().getScopeCacheKey(), configStr);
                            checkBigFace(configStr);
                            setClientConfiguration(configStr);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    synchronized (FaceManager.getInstance()) {
                        FaceManager fm = FaceManager.getInstance();
                        String newScope = fm.getPanelSnapshot().getScopeToken();
                        // On failure, falls back to the previously stored string, if any, while
                        // the scope is unchanged. With nothing stored, nothing is applied and the
                        // cache keeps its current value.
                        if (faceScope.equals(newScope) && !TextUtils.isEmpty(configStr)) {
                            checkBigFace(configStr);
                            setClientConfiguration(configStr);
                        }
                    }
                    ImLog.warn("update client config error : " + errorMsg);
                }
            });
        }
        //判断要不要去远端拉取配置信息
        else {
            // Example: no stored update time gives a 3,600,000 ms interval. A last check 30
            // minutes ago gives a delta of 1,800,000, which is below it, so the stored string is
            // applied locally without a request.
            long lastCheckTime = IMUtils.getPreferenceEntry().getLong(KEY_LAST_CHECK_TIME);
            long updateTime = IMUtils.getPreferenceEntry().getLong(CLIENT_CONFIG_UPDATETIME);
            if (updateTime <= 0) {
                updateTime = MIN_INTERVAL_CHECK;
            }
            // Math.abs makes a last-check time in the future, such as after the clock moved back,
            // count as elapsed distance as well.
            long deltaTime = Math.abs(System.currentTimeMillis() - lastCheckTime);
            if (deltaTime >= updateTime) {
                // Due path: its callbacks act the same way as the forced path's above.
                RequestManager.sendThorRequest(HttpRequestFactory.getClientConfRequest(), new IRespCallback<String>() {
                    @Override
                    public void onProgress(int progress) {
                        //do nothing
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (result == null) {
                            ImLog.warn("request client conf error");
                            return;
                        }
                        String configStr = exchange(result);
                        synchronized (FaceManager.getInstance()) {
                            FaceManager fm = FaceManager.getInstance();
                            String newScope = fm.getPanelSnapshot().getScopeToken();
                            if (faceScope.equals(newScope)) {
                                saveClientConfig(configStr);
                                IMUtils.getPreferenceEntry().putString(FaceManager.getInstance().getScopeCacheKey(), configStr);
                                checkBigFace(configStr);
                                setClientConfiguration(configStr);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        synchronized (FaceManager.getInstance()) {
                            FaceManager fm = FaceManager.getInstance();
                            String newScope = fm.getPanelSnapshot().getScopeToken();
                            if (faceScope.equals(newScope) && !TextUtils.isEmpty(configStr)) {
                                checkBigFace(configStr);
                                setClientConfiguration(configStr);
                            }
                        }
                        ImLog.warn("update client config error : " + errorMsg);
                    }
                });
            } else {
                // Reached from checkOrUpdateClientConfig only with a non-empty stored string,
                // since an empty one forces a load.
                checkBigFace(configStr);
                setClientConfiguration(configStr);
            }
        }

    }

    private static void checkBigFace(final String configStr) {
        // FaceManager.init(null, null) runs as a task on FaceManager's work thread, not on the
        // calling thread.
        FaceManager.getInstance().executeTaskInWorkThread(new Runnable() {
            @Override
            public void run() {
                FaceManager.getInstance().init(null, null);
            }
        });

    }


    private static void saveClientConfig(String configJson) {
        // Empty input is ignored, leaving the previous string and timestamps in place.
        if (TextUtils.isEmpty(configJson))
            return;

        long updateTime = parseUpdateTime(configJson);
        // Only a positive update_time replaces the stored interval, so a missing or unparsable
        // value keeps the earlier one.
        if (updateTime > 0) {
            IMUtils.getPreferenceEntry().putLong(CLIENT_CONFIG_UPDATETIME, updateTime);
        }

        IMUtils.getPreferenceEntry().putString(CLIENT_CONFIG, configJson);
        // Restarts the throttle window from the moment of this save.
        IMUtils.getPreferenceEntry().putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis());
        ImLog.verbose("obtain client config success:[" + configJson + "]");
    }

    private static void setClientConfiguration(String configJson) {
        // The cache is replaced even when parsing returns null (empty input). In that case the
        // getters fall back to defaults and getConfigInfo later re-reads preferences.
        ConfigInfo configInfo = parseConfigInfo(configJson);
        mCacheConfigInfo = configInfo;
        if (configInfo == null) return;

        isOpenMsgStatus = configInfo.isOpenMsgStatus;
        // Emoji are enabled only when icon_edition is 1.
        FaceEmojiHelper.getInstance().updateEmojiAvailable(configInfo.iconEdition == 1);
    }


    /**
     * Besides building the returned object, this writes IconConfig, EnterConfig, OrderConfig and
     * RecentSourceConfig directly, so any parse, including the one in getConfigInfo, changes those
     * globals. An exception partway through leaves them partly updated.
     */
    private static ConfigInfo parseConfigInfo(String configJson) {
        if (TextUtils.isEmpty(configJson)) return null;

        ConfigInfo configInfo = null;
        try {
            configInfo = new ConfigInfo();
            String result = exchange(configJson);
            JSONObject job = new JSONObject(result);
            // A missing "config" object throws here; the catch then returns a ConfigInfo that
            // still holds only its defaults.
            JSONObject jobConfig = job.getJSONObject("config");
            // Missing keys read as 0. That turns emoji off and, for the upload policy, replaces
            // the field default 1 with 0, which getFileUploadPolicy maps to AUTO.
            configInfo.iconEdition = jobConfig.optInt("icon_edition");
            configInfo.fileUploadPolicy = jobConfig.optInt("file_upload_policy_android");
            // These keys are checked with has() so that, when absent, the defaults are kept rather
            // than being replaced by optBoolean/optInt's false or 0.
            if (jobConfig.has("db_optimization_auto_switch")) {
                configInfo.dbOptimizationAutoSwitch = jobConfig.optBoolean("db_optimization_auto_switch");
            }

            if (jobConfig.has("db_optimization_time_threshold")) {
                configInfo.dbOptimizationTimeThreshold = jobConfig.optInt("db_optimization_time_threshold");
            }

            if (jobConfig.has("db_optimization_contact_threshold")) {
                configInfo.dbOptimizationContactThreshold = jobConfig.optInt("db_optimization_contact_threshold");
            }

            if (jobConfig.has("db_optimization_contact_last_threshold")) {
                configInfo.dbOptimizationContactLastThreshold = jobConfig.optInt("db_optimization_contact_last_threshold");
            }

            String imgUrl = jobConfig.optString("img_upload_url");
            String audioUrl = jobConfig.optString("audio_upload_url");
            int status = jobConfig.optInt("msg_status_flag");
            // Empty or missing URLs keep the built-in defaults.
            if (!TextUtils.isEmpty(imgUrl)) {
                configInfo.imgUploadUrl = imgUrl;
            }


            if (!TextUtils.isEmpty(audioUrl)) {
                configInfo.audioUploadUrl = audioUrl;
            }

            // Only a flag of exactly 1 opens message status. A missing flag gives false, even
            // though the field defaults to true.
            if (status == 1) {
                configInfo.isOpenMsgStatus = true;
            } else {
                configInfo.isOpenMsgStatus = false;
            }

            // optLong turns non-numeric entries into 0 rather than skipping them.
            JSONArray jsaIdsMsg = jobConfig.optJSONArray("ignore_msg_status_ids");
            if (jsaIdsMsg != null) {
                configInfo.ignoreMsgStatusIds.clear();
                for (int i = 0; i < jsaIdsMsg.length(); i++) {
                    configInfo.ignoreMsgStatusIds.add(jsaIdsMsg.optLong(i));
                }
            }

            JSONArray jsaSpecialIds = jobConfig.optJSONArray("special_account_ids");
            if (jsaSpecialIds != null) {
                configInfo.specialAccountIds.clear();
                for (int i = 0; i < jsaSpecialIds.length(); i++) {
                    configInfo.specialAccountIds.add(jsaSpecialIds.optLong(i));
                }
            }
            //解析群配置信息
            configInfo.groupConfigMap = new HashMap<Integer, GroupInfoConfig>();
            JSONArray jsaGroupConf = jobConfig.optJSONArray("group_conf");
            // The null check sits in the loop condition, so a missing group_conf leaves the map
            // empty. A later entry with the same group_type replaces an earlier one. A non-object
            // entry makes objTemp null, and the resulting exception ends parsing.
            for (int i = 0; jsaGroupConf != null && i < jsaGroupConf.length(); i++) {
                JSONObject objTemp = jsaGroupConf.optJSONObject(i);
                GroupInfoConfig groupConfig = new GroupInfoConfig();
                groupConfig.group_type = objTemp.optInt("group_type");
                groupConfig.groupInfoUrl = objTemp.optString("group_info_url");
                groupConfig.groupUserUrl = objTemp.optString("group_user_url");
                groupConfig.delEnable = objTemp.optInt("delete_entrance");
                // Deletion settings are read only when delete_entrance is 1. Otherwise
                // delOwnEnable stays 0, delTitle null and the power lists null.
                if (groupConfig.delEnable == 1) {
                    groupConfig.delOwnEnable = objTemp.optInt("is_delete_own_message");
                    JSONObject objTips = objTemp.optJSONObject("tips_content");
                    if (objTips == null) objTips = new JSONObject();
                    groupConfig.delTitle = objTips.optString("title");
                    groupConfig.delReasonList.clear();
                    JSONArray jsaReason = objTips.optJSONArray("reason_list");
                    if (jsaReason != null) {
                        for (int j = 0; j < jsaReason.length(); j++) {
                            groupConfig.delReasonList.add(jsaReason.optString(j));
                        }
                    }
                    // parseArray needs a non-null array, so host, manager and member must all be
                    // arrays once delete_power is present.
                    if (objTemp.optJSONObject("delete_power") != null) {
                        groupConfig.hostPower = parseArray(objTemp.optJSONObject("delete_power").optJSONArray("host"));
                        groupConfig.managerPower = parseArray(objTemp.optJSONObject("delete_power").optJSONArray("manager"));
                        groupConfig.memberPower = parseArray(objTemp.optJSONObject("delete_power").optJSONArray("member"));
                    }
                }
                //加群欢迎语列表
                groupConfig.joinWelcomeList.clear();
                JSONArray jsaWelcomeJoin = objTemp.optJSONArray("add_group_welcome_msg");
                if (jsaWelcomeJoin != null) {
                    for (int j = 0; j < jsaWelcomeJoin.length(); j++) {
                        groupConfig.joinWelcomeList.add(jsaWelcomeJoin.optString(j));
                    }
                }

                configInfo.groupConfigMap.put(groupConfig.group_type, groupConfig);
            }

            JSONObject jobIconConf = jobConfig.optJSONObject("icon_conf");
            if (jobIconConf == null) jobIconConf = new JSONObject();
            String routerGroupOwnImg = jobIconConf.optString("group_owner");
            String routerGroupAdminImg = jobIconConf.optString("group_admin");
            String imGroupLiveTeacherImg = jobIconConf.optString("group_live_teacher");
            String routerQualatorStaffImg = jobIconConf.optString("qualator_staff");

            String routerGroupOwnImgV1 = jobIconConf.optString("group_owner_v1");
            String routerGroupAdminImgV1 = jobIconConf.optString("group_admin_v1");
            String routerQualatorStaffImgV1 = jobIconConf.optString("qualator_staff_v1");
            // The plain keys are applied first and the _v1 keys afterwards, so a _v1 value wins
            // and gets a fixed size query. Example: group_owner_v1 "X" sets GROUP_OWNER to
            // "X?w=48&h=24".
            if (!TextUtils.isEmpty(routerGroupOwnImg)) {
                IconConfig.GROUP_OWNER = routerGroupOwnImg;
            }
            if (!TextUtils.isEmpty(routerGroupAdminImg)) {
                IconConfig.GROUP_ADMIN = routerGroupAdminImg;
            }
            if (!TextUtils.isEmpty(imGroupLiveTeacherImg)) {
                IconConfig.GROUP_LIVE_TEACHER = imGroupLiveTeacherImg;
            }
            if (!TextUtils.isEmpty(routerQualatorStaffImg)) {
                IconConfig.QUALATOR_STAFF = routerQualatorStaffImg;
            }
            if (!TextUtils.isEmpty(routerGroupOwnImgV1)) {
                IconConfig.GROUP_OWNER = routerGroupOwnImgV1 + "?w=48&h=24";
            }
            if (!TextUtils.isEmpty(routerGroupAdminImgV1)) {
                IconConfig.GROUP_ADMIN = routerGroupAdminImgV1 + "?w=68&h=24";
            }
            if (!TextUtils.isEmpty(routerQualatorStaffImgV1)) {
                IconConfig.QUALATOR_STAFF = routerQualatorStaffImgV1 + "?w=92&h=30";
            }

            //入口配置
            JSONObject jobEnterConf = jobConfig.optJSONObject("enter_conf");
            // A missing enter_conf still resets every EnterConfig field to its fallback: 0, or 5
            // for the fold count.
            if (jobEnterConf == null) jobEnterConf = new JSONObject();
            EnterConfig.openCustomerWorkTime = jobEnterConf.optInt("cus_care_working_time");
            EnterConfig.foldContactsShowCount = jobEnterConf.optInt("fold_contacts_show_count", 5);
            EnterConfig.closeResendMessage = jobEnterConf.optInt("close_resend_message", 0);
            EnterConfig.resendMsgTimeout = jobEnterConf.optInt("android_resend_timeout", 0);
            EnterConfig.openSearchMsg = jobEnterConf.optInt("open_search_msg", 0);
            EnterConfig.openPromotionAutoMsgSwitch = jobEnterConf.optInt("promotion_auto_msg_switch", 0);

            //订单配置
            JSONArray returnVisitMessage = jobConfig.optJSONArray("returnVisitMessage");
            // Keeps the array's JSON text, or "" when the key is missing.
            OrderConfig.returnVisitMessage = (null == returnVisitMessage) ? "" : returnVisitMessage.toString();
            JSONObject orderConf = jobConfig.optJSONObject("order_conf");
            // Unlike enter_conf, a missing order_conf keeps the previous address values.
            if (orderConf != null) {
                OrderConfig.changeAddr = orderConf.optString("changeAddr");
                OrderConfig.selectAddr = orderConf.optString("selectAddr");
            }

            //卡片消息
            JSONArray cardMessageArray = jobConfig.optJSONArray("cardMessageStyle");
            // Maps each card type to its entry's styleType. Example:
            // {"styleType":3,"cardTypeList":[101,102]} gives 101→3 and 102→3. A later entry
            // overwrites the same card type, and entries without a list are skipped.
            if (cardMessageArray != null && cardMessageArray.length() > 0) {
                for (int i = 0; i < cardMessageArray.length(); i++) {
                    JSONObject objTemp = cardMessageArray.optJSONObject(i);
                    int styleType = objTemp.optInt("styleType");
                    JSONArray cardTypeArray = objTemp.optJSONArray("cardTypeList");
                    if (cardTypeArray == null || cardTypeArray.length() == 0) {
                        continue;
                    }
                    for (int j = 0; j < cardTypeArray.length(); j++) {
                        int cardType = cardTypeArray.optInt(j);
                        configInfo.cardMsgMapping.put(cardType, styleType);
                    }
                }
            }

            // When the key is present, the shared list is rebuilt from it alone, so an empty array
            // leaves the list empty.
            if (jobConfig.has("recent_source_config")) { // 如果配置了，无论什么情况都拿配置值
                RecentSourceConfig.recentSourceList.clear();
                JSONArray jsonArray = jobConfig.optJSONArray("recent_source_config");
                for (int i = 0; i < jsonArray.length(); i++) {
                    RecentSourceItem source = new RecentSourceItem();
                    source.type = jsonArray.optJSONObject(i).optInt("type");
                    source.title = jsonArray.optJSONObject(i).optString("title");

                    RecentSourceConfig.recentSourceList.add(source);
                }
            } else { // 如果没有配置，配置集合清空，加入默认配置的10个数据，UI显示直接取配置集合
                // When the key is absent, the list is refilled with the ten built-in entries,
                // types 1 to 10. These are the same titles getRecentSourceName falls back to.
                RecentSourceConfig.recentSourceList.clear();
                JSONArray jsonArray = new JSONArray("[\n" +
                        "            {\n" +
                        "                \"type\": 1,\n" +
                        "                \"title\": \"商城APP\"\n" +
                        "            },{\n" +
                        "                \"type\": 2,\n" +
                        "                \"title\": \"商城页面\"\n" +
                        "            },{\n" +
                        "                \"type\": 3,\n" +
                        "                \"title\": \"专享小程序\"\n" +
                        "            },{\n" +
                        "                \"type\": 4,\n" +
                        "                \"title\": \"公众号\"\n" +
                        "            },{\n" +
                        "                \"type\": 5,\n" +
                        "                \"title\": \"腾讯直播\"\n" +
                        "            },{\n" +
                        "                \"type\": 6,\n" +
                        "                \"title\": \"店长端\"\n" +
                        "            },{\n" +
                        "                \"type\": 7,\n" +
                        "                \"title\": \"商城+\"\n" +
                        "            },{\n" +
                        "                \"type\": 8,\n" +
                        "                \"title\": \"私域分销\"\n" +
                        "            },{\n" +
                        "                \"type\": 9,\n" +
                        "                \"title\": \"商城卖卖\"\n" +
                        "            },{\n" +
                        "                \"type\":10,\n" +
                        "                 \"title\":\"上车团\"\n" +
                        "            }\n" +
                        "        ]");
                for (int i = 0; i < jsonArray.length(); i++) {
                    RecentSourceItem source = new RecentSourceItem();
                    source.type = jsonArray.optJSONObject(i).optInt("type");
                    source.title = jsonArray.optJSONObject(i).optString("title");

                    RecentSourceConfig.recentSourceList.add(source);
                }
            }

            //会话列表标为未读的开关
            configInfo.tagUnreadSwitch = (jobConfig.optInt("mark_unread_switch", 0) == 1);

            //会话列表发送图片扫码的开关
            configInfo.sendImageScanQRCodeSwitch = (jobConfig.optInt("send_image_scan_qrcode_switch", 0) == 1);
            ImLog.info("parse client conf info success ");
        } catch (Exception e) {
            // Failures are logged at debug level only, and the partly filled object is returned
            // rather than null.
            ImLog.debug("in IMClientConfManager parseConfigInfo fail:" + e.getMessage());
        }
        return configInfo;
    }

    private static String exchange(String configJson) {
        // Removes every occurrence anywhere in the text, not just a leading one. The longer prefix
        // goes first because removing "callback(" first would leave "im_jsonconf_" behind.
        // Example: "callback({...})" becomes "{...}".
        configJson = configJson.replaceAll("im_jsonconf_callback\\(", "");
        configJson = configJson.replaceAll("callback\\(", "");
        // Only one trailing parenthesis is dropped.
        if (configJson.endsWith(")"))
            return configJson.substring(0, configJson.length() - 1);
        return configJson;
    }

    /**
     * Reads the top-level update_time as a string (getString also accepts a number) and parses it
     * as a long. The value is used as a millisecond interval, for example "7200000" for two hours.
     * A missing or non-numeric value gives 0.
     */
    private static long parseUpdateTime(String configJson) {
        long result = 0;
        String updateTime = "";
        if (TextUtils.isEmpty(configJson))
            return 0;

        try {
            configJson = exchange(configJson);
            JSONObject job = new JSONObject(configJson);
            updateTime = job.getString("update_time");
            ImLog.info("parse update time info success : " + updateTime);
            result = Long.valueOf(updateTime);
        } catch (Exception e) {
            ImLog.error("parse update time info error", e);
        }
        return result;
    }

    private static List<Integer> parseArray(JSONArray array) {
        List<Integer> powerList = new ArrayList<Integer>();
        // optInt turns non-numeric entries into 0.
        for (int i = 0; i < array.length(); i++) {
            powerList.add(array.optInt(i));
        }
        return powerList;
    }

    /**
     * 会话列表是否打开已读未读
     */
    public static boolean isOpenMsgStatus() {
        // Static value, so it keeps its last applied setting even when the cache is later set to
        // null.
        return isOpenMsgStatus;
    }

    /**
     * 根据类型，获取会话来源
     */
    public static String getRecentSourceName(int type) {
        // Takes the first item with a matching type. If none matches, or its title is empty, the
        // built-in titles for types 1 to 10 are used. Any other type, such as 11, returns "".
        String realName = "";
        //显示内容，获取显示名称
        for (int i = 0; i < RecentSourceConfig.recentSourceList.size(); i++) {
            RecentSourceItem sourceItem = RecentSourceConfig.recentSourceList.get(i);
            if (sourceItem != null && sourceItem.type == type) {
                realName = sourceItem.title;
                break;
            }
        }

        //如果没取到，用默认值
        if (TextUtils.isEmpty(realName)) {
            if (type == 1) {
                realName = "商城APP";
            } else if (type == 2) {
                realName = "商城页面";
            } else if (type == 3) {
                realName = "专享小程序";
            } else if (type == 4) {
                realName = "公众号";
            } else if (type == 5) {
                realName = "腾讯直播";
            } else if (type == 6) {
                realName = "店长端";
            } else if (type == 7) {
                realName = "商城+";
            } else if (type == 8) {
                realName = "私域分销";
            } else if (type == 9) {
                realName = "商城卖卖";
            } else if (type == 10) {
                realName = "上车团";
            }
        }
        return realName;
    }

    /**
     * 获取展示的类型，默认，进行原类型添加偏移为展示类型
     *
     * @param cardType 卡片的类型
     * @return 展示的类型
     */
    public static int getCardTypeMsgShowType(int cardType) {
        // Reads the cache directly and does not call getConfigInfo, so before any config is loaded
        // every card type is returned unchanged.
        if (mCacheConfigInfo == null || mCacheConfigInfo.cardMsgMapping == null || mCacheConfigInfo.cardMsgMapping.isEmpty()) {
            return cardType;
        }
        int showType = 0;
        Integer styleType = mCacheConfigInfo.cardMsgMapping.get(cardType);
        if (styleType != null) {
            showType = styleType;
        }

        // A style of 0 counts as unmapped. Example: with 101→3, card type 101 returns 10000003,
        // while an unmapped 102 returns 102.
        if (showType == 0) {
            return cardType;
        } else {
            return showType + 10000000;
        }
    }

    /**
     * 标为未读开关
     *
     * @return (true 打开 false 关闭）
     */
    public static boolean tagUnreadSwitch() {
        // False until a config has been loaded into the cache.
        if (mCacheConfigInfo == null)
            return false;
        return mCacheConfigInfo.tagUnreadSwitch;
    }

    /**
     * 会话列表发送图片扫码的开关
     *
     * @return (true 打开 false 关闭）
     */
    public static boolean sendImageScanQRCodeSwitch() {
        if (mCacheConfigInfo == null)
            return false;
        return mCacheConfigInfo.sendImageScanQRCodeSwitch;
    }


    /**
     * 随机获取一条入群欢迎语
     *
     * @param groupType 群类型
     */
    public static String getRandomJoinWelcome(int groupType) {
        // Goes through getConfigInfo and getGroupInfoConfig, which may re-parse the stored config
        // or start a forced remote load; a miss then returns the fixed fallback text.
        GroupInfoConfig groupInfoConfig = IMClientConfManager.getConfigInfo().getGroupInfoConfig(groupType);
        if (groupInfoConfig == null || groupInfoConfig.joinWelcomeList.isEmpty()) {
            return "欢迎加入";
        }

        int welcomeSize = groupInfoConfig.joinWelcomeList.size();
        Random random = new Random();
        // Picks uniformly among the welcome messages with a new Random on each call.
        return groupInfoConfig.joinWelcomeList.get(random.nextInt(welcomeSize));
    }

    public static boolean isResendMsg(IMMessage imMessage) {
        if (imMessage == null) {
            return false;
        }
        // Treats mMsgTime as milliseconds, like currentTimeMillis.
        long diffMillis = System.currentTimeMillis() - imMessage.mMsgTime;
        // True only for a message strictly in the past and newer than the timeout. Example:
        // timeout 60000 and a message 30 s old gives true. With the default timeout 0 this is
        // never true, and a future timestamp gives false.
        if (diffMillis > 0 && diffMillis < EnterConfig.resendMsgTimeout) {
            return true;
        }
        return false;
    }

    public static UploadPolicy getFileUploadPolicy() {
        if (mCacheConfigInfo == null) {
            return UploadPolicy.AUTO;
        }

        // 1 gives DIRECT, 2 gives CHUNK, and anything else, including 0 from a missing key, gives
        // AUTO. A null cache also gives AUTO even though ConfigInfo's field default is 1.
        switch (mCacheConfigInfo.fileUploadPolicy) {
            case 1:
                return UploadPolicy.DIRECT;
            case 2:
                return UploadPolicy.CHUNK;
            default:
                return UploadPolicy.AUTO;
        }
    }

    public static boolean dbOptimizationAutoSwitch() {
        if (mCacheConfigInfo == null) {
            return false;
        }
        return mCacheConfigInfo.dbOptimizationAutoSwitch;
    }

    public static int getDbOptimizationTimeThreshold() {
        if (mCacheConfigInfo == null) {
            // The null-cache fallbacks here and below equal ConfigInfo's default constants.
            return 5000;
        }
        return mCacheConfigInfo.dbOptimizationTimeThreshold;
    }

    public static int getDbOptimizationContactThreshold() {
        if (mCacheConfigInfo == null) {
            return 5000;
        }
        return mCacheConfigInfo.dbOptimizationContactThreshold;
    }

    public static int getDbOptimizationContactLastThreshold() {
        if (mCacheConfigInfo == null) {
            return 3500;
        }
        return mCacheConfigInfo.dbOptimizationContactLastThreshold;
    }

    /**
     * The field defaults apply as they stand when getConfigInfo finds nothing stored;
     * parseConfigInfo overwrites them key by key.
     */
    public static class ConfigInfo {
        public static final int DEFULT_DB_OP_TIME_THRESHOLD = 5000;
        public static final int DEFULT_DB_OP_CONTACT_THRESHOLD = 5000;
        public static final int DEFULT_DB_OP_CONTACT_LAST_THRESHOLD = 3500;

        public boolean isOpenMsgStatus = true; //是否打开已读未读
        public List<Long> ignoreMsgStatusIds = new ArrayList<Long>();//不需要打开已读未读的账号
        public List<Long> specialAccountIds = new ArrayList<Long>();//特殊账号列表
        public int iconEdition = 1;//1:有小表情，其他版本没有小表情

        public int dbOptimizationTimeThreshold = DEFULT_DB_OP_TIME_THRESHOLD;  //db优化操作,操作时间的阈值
        public boolean dbOptimizationAutoSwitch = false;  //db优化操作开关
        public int dbOptimizationContactThreshold = DEFULT_DB_OP_CONTACT_THRESHOLD;  //db优化操作,联系人消息count数量的阈值
        public int dbOptimizationContactLastThreshold = DEFULT_DB_OP_CONTACT_LAST_THRESHOLD;  //db优化操作,联系人lastMessage数量的阈值

        public int fileUploadPolicy = 1;
        public String imgUploadUrl = "https://upload.mall.example/image";
        public String audioUploadUrl = "https://upload.mall.example/audio";
        //群配置信息
        private Map<Integer, GroupInfoConfig> groupConfigMap = new ConcurrentHashMap<Integer, GroupInfoConfig>();
        /////////////////卡片消息
        private Map<Integer, Integer> cardMsgMapping = new ConcurrentHashMap<Integer, Integer>();
        ///////////////卡片消息   end

        ////////////////会话列表标为未读
        private boolean tagUnreadSwitch;
        ////////////////会话列表标为未读  end

        ///////////////会话列表发送图片扫码
        private boolean sendImageScanQRCodeSwitch;
        //////////////会话列表发送图片扫码  end

        public GroupInfoConfig getGroupInfoConfig(int groupType) {
            // On a miss, the stored config is re-parsed, which replaces the global cache, and the
            // lookup is repeated in that new cache rather than in this instance. If it still
            // misses, a forced remote load starts asynchronously and this call returns null.
            GroupInfoConfig groupConfig = groupConfigMap.get(groupType);
            if (groupConfig == null) {
                //先从本地配置重新解析，仍拿不到则去远端拉取
                String configStr = IMUtils.getPreferenceEntry().getString(CLIENT_CONFIG);
                if (!TextUtils.isEmpty(configStr)) {
                    setClientConfiguration(configStr);
                    groupConfig = getConfigInfo().groupConfigMap.get(groupType);
                }

                if (groupConfig == null) {
                    updateClientConfig(configStr, true);
                }
            }
            return groupConfig;
        }
    }

    //start: 管理后台群配置信息
    public static class GroupInfoConfig {

        /**
         * Templates with {$groupId} and {$userId} placeholders, used whenever the configured URL
         * is empty.
         */
        public static final String GROUP_INFO_URL = "https://h5.mall.example/m/seller-group/#/groupDetails?imGid={$groupId}";
        public static final String GROUP_USER_URL = "https://h5.mall.example/m/seller-group/#/memberDetail?imGid={$groupId}&memberId={$userId}";

        public String revertGroupUrl(long groupId) {
            // Example: groupId 42 replaces {$groupId} with "42" in the configured URL, or in the
            // template when that URL is empty.
            return parseGroupUrl(groupId, groupInfoUrl);
        }

        public String revertGroupUserUrl(long groupId, String userId) {
            return parseGroupUserUrl(groupId, userId, groupUserUrl);
        }

        public int group_type;//群类型
        public String groupInfoUrl = GROUP_INFO_URL;//群信息详情页
        public String groupUserUrl = GROUP_USER_URL;//群成员详情页

        public int delEnable;//是否有删除群成员的权限
        public int delOwnEnable;//是否可以删除群成员的消息
        public String delTitle;//删除成员原因的弹框文案

        public List<String> delReasonList = new ArrayList<String>();//群成员删除原因列表
        public List<String> joinWelcomeList = new ArrayList<String>();//加群欢迎语列表

        public List<Integer> hostPower;//群主可以删除的成员类型
        public List<Integer> managerPower;//管理员可以删除的成员类型
        public List<Integer> memberPower;//普通成员可以删除的成员类型

        private static String parseGroupUrl(long groupId, String HBGroupUrl) {
            String url;
            if (TextUtils.isEmpty(HBGroupUrl)) {
                url = GROUP_INFO_URL;
            } else {
                url = HBGroupUrl;
            }
            // String.replace substitutes every literal occurrence of the placeholder.
            return url.replace("{$groupId}", groupId + "");
        }

        private static String parseGroupUserUrl(long groupId, String userId, String HBGroupUserUrl) {
            String url;
            if (TextUtils.isEmpty(HBGroupUserUrl)) {
                url = GROUP_USER_URL;
            } else {
                url = HBGroupUserUrl;
            }
            // String concatenation turns a null userId into "null".
            return url.replace("{$groupId}", groupId + "").replace("{$userId}", userId + "");
        }
    }

    //end: 群配置信息

    //start: 入口配置信息
    public static class EnterConfig {

        //客服是否是在线状态(1:当前是在线工作时间,0:当前是不在线工作时间)
        public static int openCustomerWorkTime = 0;
        //折叠的联系人的显示个数
        public static int foldContactsShowCount = 5;
        //是否关闭重发消息功能(0,打开;1:关闭)
        public static int closeResendMessage = 0;
        //重发消息的阈值,不大于0为不生效，大于0时，失败的信息在指定时间内重新发送
        public static int resendMsgTimeout = 0;
        //是否打开消息搜索
        public static int openSearchMsg = 0;
        //是否打开商品推广自动发消息功能
        public static int openPromotionAutoMsgSwitch = 0;
    }
    //end: 入口配置信息

    //start: 订单配置信息
    public static class OrderConfig {
        //回访消息
        public static String returnVisitMessage = "";
        //修改地址
        public static String changeAddr = "";
        //选择地址
        public static String selectAddr = "";
    }
    //end: 订单配置信息


    //start: 会话来源列表
    public static class RecentSourceConfig {
        /**
         * Shared mutable list that each parse clears and refills; getRecentSourceName reads it.
         */
        public static List<RecentSourceItem> recentSourceList = new ArrayList<>();
    }

    public static class RecentSourceItem {
        public int type;
        public String title;
        public boolean isSelect;
    }
    //end: 会话来源列表


    //start: 图标配置信息
    public static class IconConfig {

        //圈主标识图片
        public static String GROUP_ADMIN = "https://img.mall.example/img-068a00000172028b0bf00a21924b-unadjust_102_36.png?w=68&h=24";
        //带货老师标识图片
        public static String GROUP_LIVE_TEACHER = "https://img.mall.example/hz_img_17d000000165d21781160a028841_48_26_unadjust.png?w=48&h=26";
        //群主标识图片
        public static String GROUP_OWNER = "https://img.mall.example/img-134800000172028ea4070a2166a4-unadjust_72_36.png?w=48&h=24";
        //官方小二标识图片
        public static String QUALATOR_STAFF = "https://img.mall.example/img-607900000172028b0bef0a21a21b-unadjust_111_36.png?w=92&h=30";
    }
    //end: 图标配置信息
}
