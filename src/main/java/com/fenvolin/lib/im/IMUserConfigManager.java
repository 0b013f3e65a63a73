/*
 * Loads the user's bell and shake settings by sending a config request, saving a changed response
 * in preferences under USER_CONFIG_KEY, parsing its bellConfig entries into the static
 * BellShakeConfig fields, then creating notification channels on Android O and later. A null
 * response falls back to the cached string, and a failed request parses the cached string without
 * creating channels. loadUserConfig starts the flow with the stored copy as that fallback.
 */
package com.fenvolin.lib.im;

import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.lib.im.notify.IMNotificationManager;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.IMUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IM UserConfig 信息
 *
 */
public class IMUserConfigManager {


    private static final String USER_CONFIG_KEY = "im_user_config";

    public static void loadUserConfig() {
        String cachedConfig = IMUtils.getPreferenceEntry().getString(USER_CONFIG_KEY);
        fetchUserConfig(cachedConfig);
    }

    /**
     * cachedConfig may be null; it is used both to skip saving an unchanged response and as the
     * fallback to parse.
     */
    public static void fetchUserConfig(final String cachedConfig) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetUserConfig(), new IRespCallback() {
            @Override
            public void onSuccess(Object jsonObj) {
                // The cast expects a String response; any other type throws ClassCastException.
                String userConfig = (String) jsonObj;
                onConfigReceived(userConfig);
            }

            private void onConfigReceived(String config) {
                // With a null response and an empty cache, parsing returns at once, yet channels
                // are still created.
                if (config == null) {
                    ImLog.warn("请求用户配置数据为空");
                    config = cachedConfig; // 使用本地数据
                } else if (!config.equals(cachedConfig)) {
                    saveUserConfig(config);
                }

                parseBellConfig(config);
                initNotificationChannels();
            }

            @Override
            public void onError(int code, String errMsg) {
                ImLog.warn("更新用户配置失败 " + code + errMsg);
                // The error path leaves BellShakeConfig at its current values when nothing is
                // cached, and never creates channels.
                if (!TextUtils.isEmpty(cachedConfig)) {
                    parseBellConfig(cachedConfig);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }


    private static void saveUserConfig(String config) {
        // An empty config is not stored, so the previous cached copy stays.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        IMUtils.getPreferenceEntry().putString(USER_CONFIG_KEY, config);
    }

    private static void parseBellConfig(String userConfig) {
        if (TextUtils.isEmpty(userConfig)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(userConfig);
            // A missing bellConfig gives null and the length call throws; that and a null item are
            // caught below, keeping any values already set.
            JSONArray bellArray = json.optJSONArray("bellConfig");
            JSONObject item;
            for (int i = 0; i < bellArray.length(); i++) {
                item = bellArray.optJSONObject(i);
                // chatType 1 sets the single-chat fields and 2 the group fields, others are
                // skipped; for example {"chatType":2,"shakeType":1} sets groupChatBellType 2 by
                // default and groupChatShakeType 1.
                if (item.optInt("chatType") == 1) {
                    BellShakeConfig.singleChatBellType = item.optInt("bellType", 1);
                    BellShakeConfig.singleChatShakeType = item.optInt("shakeType");
                } else if (item.optInt("chatType") == 2) {
                    BellShakeConfig.groupChatBellType = item.optInt("bellType", 2);
                    BellShakeConfig.groupChatShakeType = item.optInt("shakeType");
                }
            }

            ImLog.info("解析用户维度配置信息完成");
        } catch (Exception e) {
            ImLog.debug("解析用户配置信息系出错:" + e.getMessage());
        }

    }

    public static void initNotificationChannels() {
        // Notification channels exist only from API 26, so older versions skip creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IMNotificationManager.getInstance().createNotificationChannels();
        }
    }


    /**
     * Static defaults stay in force until a parse overwrites them, and each later parse overwrites
     * them again.
     */
    public static class BellShakeConfig {
        public static int singleChatBellType = 1; // 默认 1
        public static int singleChatShakeType = 0;
        public static int groupChatBellType = 2; // 默认 2
        public static int groupChatShakeType = 0;
    }
}
