/*
 * Keeps a list of device and user entries on which Weex pages should be downgraded. The list is
 * loaded as a JSON array from the config center, can grow locally after repeated failures, and is
 * checked by failure type ("render", "js" or "shadow"). isFailedToMany counts failures in two
 * ways: one global counter for non-JS failures and one counter per URL for JS failures.
 * addSelfToBlackList then reads the global counter to choose the type of entry it adds. An entry
 * matches the current device when both SDK level and model match, or when both sides carry the
 * same non-empty user id.
 */
package wdb.android.jalnelix.com.basewx.blacklist;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wdb.android.vdian.com.basewx.monitor.WeexWT;

public class WeexBlackList {
    private static final String WEEX_BLACKLIST_CONFIG_KEY = "vdweex_blacklist";
    private static volatile int initFailedTime = 0;
    /**
     * Per-URL JS failure counts, which nothing here ever resets or removes.
     */
    private static Map<String, Integer> jsExecutionFailedTime = new HashMap<>();
    private static List<WeexBlackListInfo> blackList = new ArrayList<>();

    public static void getBlackList(Context context) {
        String data = ConfigCenter.getInstance().getConfigSync(context, WEEX_BLACKLIST_CONFIG_KEY, String.class);
        if (!TextUtils.isEmpty(data)) {
            // A non-empty config replaces the whole list, so entries added by addSelfToBlackList
            // are dropped. An empty config keeps the current list.
            blackList = JSON.parseArray(data, WeexBlackListInfo.class);
        }
    }


    /**
     * @param url url
     * @param isJS 是否是js执行错误
     *
     * @return 该page是否初始化失败过多
     */
    public static boolean isFailedToMany(String url, boolean isJS) {
        // Example for one URL with isJS true: the 1st, 2nd and 3rd calls store 1, 2 and 3 and
        // return false. The 4th and every later call sees 3 > 2 and returns true, and the count
        // stays at 3. The global counter for non-JS failures follows the same steps.
        boolean isFailTooMany = false;
        if (isJS) {
            if (!jsExecutionFailedTime.containsKey(url)) {
                jsExecutionFailedTime.put(url, 1);
            } else {
                Integer failTime = jsExecutionFailedTime.get(url);
                if (failTime > 2) {
                    isFailTooMany = true;
                } else {
                    jsExecutionFailedTime.put(url, failTime + 1);
                }
            }
        } else {
            if (initFailedTime > 2) {
                isFailTooMany = true;
            } else {
                initFailedTime++;
            }
        }
        return isFailTooMany;
    }

    public static void addSelfToBlackList() {
        if(blackList == null) {
            blackList = new ArrayList<>();
        }
        WeexBlackListInfo weexBlackListInfo;
        // The render case is picked only when the global counter has passed 2, that is after at
        // least three non-JS failures. This holds no matter which failure led to this call.
        if (initFailedTime > 2) {
            //说明是render出错
            weexBlackListInfo = generateUserInfo("render");
            blackList.add(weexBlackListInfo);
            // Only the render case reports event 3204 "initError".
            WeexWT.commit("WeexAndroid", 3204, "initError", "", "", null);
        } else {
            //说明是js执行出错
            weexBlackListInfo = generateUserInfo("js");
            blackList.add(weexBlackListInfo);
        }
    }

    public static boolean isInShadowBlackList() {
        return checkType("shadow");
    }

    public static boolean isInRenderBlackList() {
        boolean inBlackList = checkType("render");
        if(inBlackList) {
            WeexWT.commit("WeexAndroid", 3204, "AutoDowngrade", "render", "", null);
        }
        return inBlackList;
    }

    public static boolean isInJSExecutionBlackList(String url) {
        boolean inBlackList = checkType("js");
        if(inBlackList) {
            WeexWT.commit("WeexAndroid", 3204, "AutoDowngrade", "js", url, null);
        }
        return inBlackList;
    }

    /**
     * Builds an entry for the current device and returns true on the first stored entry of the
     * same type that matches it.
     */
    private static boolean checkType(String type) {
        WeexBlackListInfo userInfo = generateUserInfo(type);
        for (WeexBlackListInfo info : blackList) {
            if (info != null && type.equals(info.type)) { //类型一致的时候
                // Both version and model must match; SDK levels are compared as ints.
                if (userInfo.version == info.version && userInfo.deviceModel.equals(info.deviceModel)) {
                    return true;
                } else if (!TextUtils.isEmpty(userInfo.userId) && !TextUtils.isEmpty(info.userId) && userInfo.userId.equals(info.userId)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes a snapshot of the current model, SDK level and logged-in user id under the given type.
     */
    private static WeexBlackListInfo generateUserInfo(String type) {
        String deviceModel = Build.MODEL;
        int version = Build.VERSION.SDK_INT;
        String userId = WdLogin.getInstance().getUserId();
        return new WeexBlackListInfo(type, version, deviceModel, userId);
    }
}
