/*
 * Reads the "msgBoxConfig" config parameter as JSON, turns it into an MBoxConfig once, and keeps
 * that object in a static cache that every getter reads through getConfig. The getters return null
 * or -1 when no config is available. Because an empty or missing parameter caches nothing, later
 * calls fetch and parse again. findJumpUrlForCommunity walks the configured areas, reads the
 * scopeIds or scopeId parameter from each area's jump URL, and returns the first URL whose scope
 * id equals the cached community scope id.
 */
package com.fenvolin.qualator.buyer.appconfig;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.model.box.MessageArea;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 消息中心 Config
 */
public class MBoxConfigAgent {

    /**
     * 缓存json反序列化结果，不用频繁反序列化
     */
    private static volatile MBoxConfig cachedConfig;

    /**
     * Filled by FastJsonUtil from the config JSON, so field names must match the JSON keys.
     */
    public static class MBoxConfig implements Serializable {
        public ArrayList<MessageArea> areas;
        public int tranScopeId;
        public int communityScopeId;
        public int dynicScopeId;
    }

    public static ArrayList<MessageArea> getAreas() {
        MBoxConfig config = getConfig();
        return config != null ? config.areas : null;
    }

    public static int getTranScopeId() {
        MBoxConfig config = getConfig();
        // -1 means no config could be read; the same sentinel is used by the other scope id
        // getters.
        return config != null ? config.tranScopeId : -1;
    }

    public static int getCommunityScopeId() {
        MBoxConfig config = getConfig();
        return config != null ? config.communityScopeId : -1;
    }

    public static int getDynicScopeId() {
        MBoxConfig config = getConfig();
        return config != null ? config.dynicScopeId : -1;
    }

    /**
     * 查找config跳转URL中scopeIds/scopeId的值,如果等于社群消息的scopeId，返回该跳转URL
     */
    public static String findJumpUrlForCommunity() {
        MBoxConfig config = getConfig();
        // Declared outside the loops and only reassigned when a scopeIds/scopeId key is parsed, so
        // a value can carry over into the next key's check.
        String[] scopeIds = {};
        String url = null;
        boolean isFind = false;
        if (config != null && config.areas != null) {
            for (int i = 0; i < config.areas.size(); i++) {
                Map<String, String> urlParams = new HashMap<>();
                if (config.areas.get(i) != null) {
                    url = config.areas.get(i).areaJumpUrl;
                }
                if (url != null) {
                    // An area with no jump URL keeps the empty map from the line above, so the key
                    // loop simply finds nothing.
                    urlParams = AppUtil.parseParamsFromUrl(url);
                }
                if (urlParams != null) {
                    Iterator<String> keyIterator = urlParams.keySet().iterator();
                    String key = null;
                    String value = null;
                    while (keyIterator != null && keyIterator.hasNext()) {
                        key = keyIterator.next();
                        if (key != null && (key.equals("scopeIds") || key.equals("scopeId"))) {
                            value = urlParams.get(key);
                            try {
                                // Two value forms are accepted: a bare id such as "12", or a
                                // bracketed list such as "[3,7]", which becomes "3,7" and then
                                // {"3","7"}. A null value, a missing "]" or a non-numeric entry
                                // such as " 7" (from "[3, 7]") throws and is swallowed by the
                                // catch below.
                                if (!value.startsWith("[")) {
                                    scopeIds = new String[]{value};
                                } else {
                                    value = value.substring(value.indexOf("[") + 1, value.indexOf("]"));
                                    if (value != null) {
                                        scopeIds = value.split(",");
                                    }
                                }
                                for (int j = 0; j < scopeIds.length; j++) {
                                    int scopeId = Integer.parseInt(scopeIds[j]);
                                    // getCommunityScopeId goes through getConfig each time, which
                                    // returns the cached object after the first successful parse.
                                    if (scopeId == getCommunityScopeId()) {
                                        isFind = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // 参数格式不合法时忽略
                            }
                        }
                    }
                    // The inner break only leaves the scope id loop, so this check stops the area
                    // loop once a match is found, keeping url pointing at the matching area.
                    if (isFind) {
                        break;
                    }
                }
            }
        }
        return isFind ? url : null;
    }

    /**
     * 获取 config，首次调用时同步解析
     */
    private synchronized static MBoxConfig getConfig() {
        // The whole method already holds the class lock, and the inner block locks the same class
        // again. A null result from FastJsonUtil also leaves the cache empty, so parsing is
        // retried on the next call.
        if (cachedConfig == null) {
            synchronized (MBoxConfigAgent.class) {
                if (cachedConfig == null) {
                    String json = ConfigAgent.getConfigParams("msgBoxConfig");
                    if (!TextUtils.isEmpty(json)) {
                        cachedConfig = FastJsonUtil.fromJson(json, MBoxConfig.class);
                    }
                }
            }
        }
        return cachedConfig;
    }
}
