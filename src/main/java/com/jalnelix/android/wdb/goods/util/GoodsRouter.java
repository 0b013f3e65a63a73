/*
 * Opens goods-related pages through the app router: the comment list with optional filter and
 * tracking parameters, and a full-screen video player. Both use the application context, so no
 * caller context is needed.
 */
package com.jalnelix.android.wdb.goods.util;

import android.text.TextUtils;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

public class GoodsRouter {
    public static final String videoUrlKey = "video_url";
    public static final String videoImgKey = "video_img";
    public static final String videoAlwaysRestartKey = "videoAlwaysRestart";

    /**
     * itemId and topId are always put, even when null or empty. The other five values go in only
     * when non-empty, so absent ones leave no key at all.
     */
    public static void openCommentPage(String itemId, String shopId, String topId, String tagName, String tagId, String spoor, String adsk) {
        Map<String, String> params = new HashMap<>();
        params.put("itemId", itemId);
        if (!TextUtils.isEmpty(shopId)) {
            params.put("shopId", shopId);
        }
        params.put("topId", topId);
        if (!TextUtils.isEmpty(tagName)) {
            params.put("tagName", tagName);
        }
        if (!TextUtils.isEmpty(tagId)) {
            params.put("tagId", tagId);
        }
        if (!TextUtils.isEmpty(spoor)) {
            params.put("spoor", spoor);
        }
        if (!TextUtils.isEmpty(adsk)) {
            params.put("adsk", adsk);
        }
        WDBRoute.commodityComment(AppUtil.getAppContext(), params);
    }

    public static void playFullVideo(String videoUrl, String videoImg, String itemId) {
        // A null or empty video URL shows a toast and routes nowhere.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "播放源存在问题,请重试");
        } else {
            NullMap<String, String> params = new NullMap<>();
            params.put("video_url", videoUrl);
            params.put("video_img", videoImg);
            // The player is told not to restart each time and to play with sound. These literal
            // keys equal the videoUrlKey, videoImgKey and videoAlwaysRestartKey constants.
            params.put("videoAlwaysRestart","false");
            params.put("mute","false");
            params.put("itemId",itemId);
            RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("full_item_video", params), null, null, null, null);
        }
    }

}
