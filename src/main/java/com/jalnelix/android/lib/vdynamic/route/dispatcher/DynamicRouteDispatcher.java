/*
 * Maps an original route URL to a dynamic protocol string, and returns an empty string whenever no
 * mapping applies. chooseRoute first checks a downgrade query flag. It then looks up host plus
 * path in DynamicConfigManager's forward map, then host plus path plus the fragment before '?'.
 * Finally, it treats a path starting with "/dynamic/" as its own key. Each key found is resolved
 * through DynamicRouteManager's protocol fetcher, so an unset fetcher always yields an empty
 * result.
 */
package com.jalnelix.android.lib.vdynamic.route.dispatcher;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.fenvolin.util.Urls;
import com.jalnelix.android.lib.vdynamic.config.DynamicConfigManager;
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteManager;

import java.util.Map;

/**
 * Function: 从原生协议到动态化协议的dispatch逻辑
 */
public enum DynamicRouteDispatcher {
    INSTANCE;
    /**
     * 如果不满足就返回空字符串
     */
    public String chooseRoute(String originProtocol) {
        if (TextUtils.isEmpty(originProtocol)) {
            return "";
        }
        try {
            // A flag value of "1" ends the lookup before any parsing, so no dynamic protocol is
            // returned.
            if(checkFlutterDownFlag(originProtocol)){
                return "";
            }

            Uri uri = Uri.parse(originProtocol);
            if(uri == null){
                return "";
            }
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return "";
            }
            String identifier;
            Map<String, String> map = DynamicConfigManager.INSTANCE.getConfigForwardMap();
            identifier = uri.getHost() + path;
            String dynamicProtocol = map.get(identifier);
            if (!TextUtils.isEmpty(dynamicProtocol)) {
                return getDynamicProtocolFromConfig(dynamicProtocol);
            }

            if (!TextUtils.isEmpty(uri.getEncodedFragment())) {
                //带锚点的协议类型，取锚点中 ? 前面的部分
                try {
                    String fr = uri.getFragment();
                    // Only the fragment text before '?' forms the key: fragment "home?tab=2" gives
                    // host+path+"#home", and a fragment with no '?' is used whole.
                    int index = fr.indexOf("?");
                    if (index == -1) {
                        index = fr.length();
                    }
                    identifier = uri.getHost() + path + "#" + uri.getFragment().substring(0, index);
                    dynamicProtocol = map.get(identifier);
                    if (!TextUtils.isEmpty(dynamicProtocol)) {
                        return getDynamicProtocolFromConfig(dynamicProtocol);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // 约定前缀"/dynamic/***"
            String prefix = "/dynamic/";
            if (path.startsWith(prefix)) {
                // Only the leading "/dynamic/" is removed, so "/dynamic/shop" becomes
                // "shop".
                return getDynamicProtocolFromConfig(path.substring(prefix.length()));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return "";
    }

    /**
     * 从dynamicConfig获取动态化协议
     */
    private String getDynamicProtocolFromConfig(String dynamicKey) {
        // An empty key or an unset fetcher returns empty without calling getProtocol.
        if (!TextUtils.isEmpty(dynamicKey) && DynamicRouteManager.INSTANCE.getProtocolFetcher() != null) {
            return DynamicRouteManager.INSTANCE.getProtocolFetcher().
                    getProtocol(dynamicKey);
        }
        return "";
    }

    /**
     * flutter降级状态， 0表示可以走flutter，1表示走原生
     * 协议带值vd_flt_downgrade_flag=1，则降级走原生
     */
    private boolean checkFlutterDownFlag(String url) {
        try {
            ArrayMap<String, String> queryMap = Urls.getEncodeParams(url);
            if (queryMap != null && !queryMap.isEmpty()) {
                // A flag present with any value other than "1" returns false, as does a missing
                // flag or a parse failure.
                if (queryMap.containsKey("vd_flt_downgrade_flag")) {
                    return "1".equals(queryMap.get("vd_flt_downgrade_flag"));
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }
}
