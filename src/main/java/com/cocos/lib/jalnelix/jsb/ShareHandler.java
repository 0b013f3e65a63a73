/*
 * Serves the JS share module's panel method. It checks the JS parameters and copies them into a
 * ShareDO: panelList and extensionInfo are converted through fastjson, and the nested user, ut and
 * header sections are read field by field. It then opens the share panel on the stored activity
 * and replies with success right after the launch call, so JS gets no share outcome. Any exception
 * during conversion or launch becomes an E_HANDLER_THROW error.
 */
package com.cocos.lib.jalnelix.jsb;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Share 模块处理器
 * 封装 WDBShareManager 的分享功能，供 JS 层调用
 *
 * <p>JS 侧参数示例：
 * <pre>
 * share.panel({ panelList: [...], userInfo: {...}, headerInfo: {...}, panelStyle: "1", ... })
 * </pre>
 */
public class ShareHandler implements JsbModuleHandler {

    private static final String TAG = "ShareHandler";

    /**
     * The share panel is launched from this activity, which is set once at construction.
     */
    private final Activity activity;

    public ShareHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * 处理 JS 侧 share 调用
     *
     * @param method     API 方法名（panel）
     * @param callbackId 回调 ID（用于向 JS 侧回传结果）
     * @param params     JS 侧传入的参数
     */
    @Override
    public void handle(String method, String callbackId, JSONObject params) {
        // Only panel is supported; every other method gets E_METHOD_NOT_FOUND.
        if ("panel".equals(method)) {
            handlePanel(callbackId, params);
        } else {
            JsbDispatcher.sendError(callbackId, "E_METHOD_NOT_FOUND", "share has no method: " + method);
        }
    }

    /**
     * 处理 share.panel 调用
     *
     * <p>参数示例：
     * <pre>
     * {
     *     "panelList": [...],
     *     "userInfo": { "from": "", "wdFriendTitle": "", ... },
     *     "headerInfo": { "img": "", "desc": "", "link": "", "linkTitle": "" },
     *     "panelStyle": "1",
     *     "extensionInfo": { "key": "value" },
     *     "invokeType": 0,
     *     "pageKey": "xxx"
     * }
     * </pre>
     */
    private void handlePanel(String callbackId, JSONObject params) {
        try {
            // panelList 为必需参数
            if (!params.has("panelList") || params.isNull("panelList")) {
                JsbDispatcher.sendError(callbackId, "E_INVALID_PARAMS", "panelList is required");
                return;
            }

            ShareDO shareDO = new ShareDO();

            // panelList 不能为空
            JSONArray panelListJson = params.getJSONArray("panelList");
            // getJSONArray throws when panelList is not an array, such as a string, so that case
            // reaches the outer catch as E_HANDLER_THROW. An empty array is reported here instead.
            if (panelListJson == null || panelListJson.length() == 0) {
                JsbDispatcher.sendError(callbackId, "E_INVALID_PARAMS", "panelList cannot be empty");
                return;
            }
            // The array is serialized again and parsed by fastjson, so its elements keep their
            // JSON shape instead of being mapped to fields.
            shareDO.panelList = JSON.parseArray(panelListJson.toString());

            // userInfo 解析（可选）
            if (params.has("userInfo") && !params.isNull("userInfo")) {
                JSONObject userInfoJson = params.getJSONObject("userInfo");
                ShareDO.ShareUserInfo userInfo = new ShareDO.ShareUserInfo();
                // Absent string keys stay null instead of becoming empty strings.
                userInfo.from = userInfoJson.optString("from", null);
                userInfo.wdFriendTitle = userInfoJson.optString("wdFriendTitle", null);
                userInfo.wdFriendSubTitle = userInfoJson.optString("wdFriendSubTitle", null);
                userInfo.exchangeTitleAndContentForScene = userInfoJson.optString("exchangeTitleAndContentForScene", null);
                // needShowToast is null when the key is absent. When it is present, a non-numeric
                // value falls back to 1.
                userInfo.needShowToast = userInfoJson.has("needShowToast") ?
                        Integer.valueOf(userInfoJson.optInt("needShowToast", 1)) : null;

                // utInfo 解析（可选）
                if (userInfoJson.has("utInfo") && !userInfoJson.isNull("utInfo")) {
                    JSONObject utInfoJson = userInfoJson.getJSONObject("utInfo");
                    ShareDO.ShareUtInfo utInfo = new ShareDO.ShareUtInfo();
                    utInfo.from = utInfoJson.optString("from", null);
                    utInfo.id = utInfoJson.optString("id", null);
                    userInfo.utInfo = utInfo;
                }

                shareDO.userInfo = userInfo;
            }

            // headerInfo 解析（可选）
            if (params.has("headerInfo") && !params.isNull("headerInfo")) {
                JSONObject headerInfoJson = params.getJSONObject("headerInfo");
                ShareDO.ShareHeaderBean headerInfo = new ShareDO.ShareHeaderBean();
                headerInfo.img = headerInfoJson.optString("img", null);
                headerInfo.desc = headerInfoJson.optString("desc", null);
                headerInfo.link = headerInfoJson.optString("link", null);
                headerInfo.linkTitle = headerInfoJson.optString("linkTitle", null);
                shareDO.headerInfo = headerInfo;
            }

            // panelStyle 转换：String → int（非数字按 1）
            String panelStyleStr = params.optString("panelStyle", "1");
            try {
                // Examples: the string "2" or the number 2 gives 2, a missing key gives the
                // default 1, and "abc" fails to parse and also gives 1.
                shareDO.panelStyle = Integer.parseInt(panelStyleStr);
            } catch (NumberFormatException e) {
                shareDO.panelStyle = 1; // 非数字按 1
            }

            // extensionInfo 解析（可选）
            if (params.has("extensionInfo") && !params.isNull("extensionInfo")) {
                // extensionInfo is serialized, parsed by fastjson, and its inner map is copied
                // into a new HashMap.
                com.alibaba.fastjson.JSONObject fastJson =
                        com.alibaba.fastjson.JSON.parseObject(params.getJSONObject("extensionInfo").toString());
                shareDO.extensionInfo = new HashMap<>(fastJson.getInnerMap());
            }

            // invokeType
            shareDO.invokeType = params.optInt("invokeType", 0);

            // pageKey
            shareDO.pageKey = params.optString("pageKey", null);

            // 调起分享面板（不等待回调）
            WDBShareManager.jumpToSharePanel(activity, shareDO);
            JsbDispatcher.sendSuccess(callbackId, null);

        } catch (Exception e) {
            Log.e(TAG, "share.panel exception", e);
            JsbDispatcher.sendError(callbackId, "E_HANDLER_THROW", "share panel failed: " + e.getMessage());
        }
    }

}
