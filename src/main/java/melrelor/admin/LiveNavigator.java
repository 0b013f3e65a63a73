/*
 * Static helpers that route from the live room to goods, shop, web and video pages. After the
 * goods, web-post and shop routes they check the floating-window permission. With the permission
 * the live window is initialised; without it a reminder dialog is scheduled. One static timestamp
 * rate-limits the reminder, which appears one second later on whichever activity is then on top.
 */
package melrelor.admin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 直播页内的路由跳转，并联动悬浮窗权限：有权限时初始化小窗，无权限时提示开启。
 */
public class LiveNavigator {

    /** 悬浮窗权限弹窗的最小间隔（毫秒）。 */
    private static final long DIALOG_INTERVAL_MS = 60 * 60 * 1000L;

    /** 上次弹出悬浮窗权限弹窗的时间戳（毫秒）。 */
    private static long lastDialogTime;

    /**
     * 路由到商品详情页，并联动悬浮窗权限。
     */
    public static boolean openGoodsDetail(Context context, Map<String, String> extra) {
        // The route runs first, and its result is returned unchanged by the permission step.
        boolean result = WDBRoute.goodsDetail(context, extra);
        if (!LiveFloatUtil.getInstance().haveFloatPerssion(context)) {
            showFloatPermissionDialog(context);
        } else {
            LiveFloatUtil.getInstance().initLiveWindow(context);
        }
        return result;
    }

    /**
     * 路由到 WebView 页面，并联动悬浮窗权限。
     */
    public static boolean openWebPost(Context context, String url, String body, HashMap<String, String> header) {
        // Returns true whatever the route does, because the result of webviewPost is not read.
        WDBRoute.webviewPost(context, url, body, header);
        if (!LiveFloatUtil.getInstance().haveFloatPerssion(context)) {
            showFloatPermissionDialog(context);
        } else {
            LiveFloatUtil.getInstance().initLiveWindow(context);
        }
        return true;
    }

    /**
     * 路由到透明 WebView，URL 编码后拼入路由串；编码失败返回 false。
     */
    public static boolean openTransparentWeb(Context context, String url) {
        String encodeUrl;
        try {
            // Encoding keeps the target URL's own '?', '&' and '=' from being read as parameters
            // of the outer route string.
            encodeUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        RouteUtils.route(context, "mallapp://app/transparent_web?url=" + encodeUrl);
        return true;
    }

    /**
     * 路由到店铺详情页，并联动悬浮窗权限。
     */
    public static boolean openShopDetail(Context context, Map<String, String> extra) {
        boolean result = WDBRoute.shopDetail(context, extra);
        if (!LiveFloatUtil.getInstance().haveFloatPerssion(context)) {
            showFloatPermissionDialog(context);
        } else {
            LiveFloatUtil.getInstance().initLiveWindow(context);
        }
        return result;
    }

    /**
     * 按 shop id 打开店铺详情，并联动悬浮窗权限。
     */
    public static void openShop(String shopId, Context context) {
        Map<String, String> shopMap = new NullMap<String,String>();
        shopMap.put("shop_id", shopId);
        // Routes with the application context, while the permission check and the dialog use the
        // caller's context.
        WDBRoute.shopDetail(AppUtil.getAppContext(), shopMap);
        if (!LiveFloatUtil.getInstance().haveFloatPerssion(context)) {
            showFloatPermissionDialog(context);
        } else {
            LiveFloatUtil.getInstance().initLiveWindow(context);
        }
        // Tracking runs after routing, whichever permission branch was taken.
        LiveTracker.trackShopHeadClick(LiveRoomState.getInstance());
    }

    /**
     * 提示开启悬浮窗权限：直播结束或距上次弹窗不足 1 小时则不弹，否则延时 1s 在顶层 Activity 上弹出。
     */
    public static void showFloatPermissionDialog(final Context context) {
        //直播已结束则不弹窗。
        if (LiveFloatUtil.getInstance().isEnd()) {
            return;
        }
        //上次弹窗的时间在 1 小时之内就不弹了。
        if ((System.currentTimeMillis() - lastDialogTime) <= DIALOG_INTERVAL_MS) {
            return;
        }
        // lastDialogTime starts at 0, so the first call after process start passes the interval
        // check. The task runs on the main thread after 1000 ms and looks up the top activity at
        // that point, not at call time.
        WdUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = WdUtils.topActivity();
                // If there is no usable activity, no dialog is shown and the timestamp is not
                // updated, so the next call can try again.
                if (currentActivity == null || currentActivity.isFinishing()) {
                    return;
                }
                CommonDialog.newInstance()
                    .setBodyText("示例直播画中画需要在应用设置中开启悬浮窗权限，是否前往开启？")
                    .setLeftButtonText("否")
                    .setCommonButtonText("是")
                    .setCommonListener(new View.OnClickListener() {
                        @Override
                        public synchronized void onClick(View v) {
                            // Uses the context captured by showFloatPermissionDialog, not the
                            // clicked view's context.
                            showFloatingWindow2(context);
                        }
                    }).setLeftBtnListener(new View.OnClickListener() {
                    // The left button's listener has an empty body.
                    @Override
                    public synchronized void onClick(View view) {
                    }
                }).showDialog(currentActivity);
                // Recorded only after showDialog has been called, so the one-hour gap is measured
                // from the last dialog actually shown.
                lastDialogTime = System.currentTimeMillis();
            }
        }, 1000);
    }

    /**
     * 用户确认后显示悬浮小窗；直播已结束则跳过。
     */
    public static void showFloatingWindow2(Context context) {
        if (LiveFloatUtil.getInstance().isEnd()) {
            return;
        }
        // Passes the application context rather than the caller's.
        LiveFloatUtil.getInstance().showFloatingWindow(context.getApplicationContext());
    }

    /**
     * 打开商品详情，带上 adsk 与格式化后的 wfr。
     */
    public static void openProduct(Context context, String id, String adsk, String wfr) {
        Map<String, String> maps = new NullMap<>();
        maps.put("product_id", id);
        maps.put("adsk", adsk);
        // The resource string is a format template, and wfr is substituted into it.
        maps.put("wfr", String.format(context.getResources().getString(R.string.wdb_live_buy_wfr), wfr));
        openGoodsDetail(AppUtil.getAppContext(), maps);
    }

    /**
     * 店铺头像跳转：仅当房间数据与店铺信息齐备时触发。
     */
    public static void openShopFromAvatar() {
        LiveRoomState state = LiveRoomState.getInstance();
        // Returns silently when the room data, its value or the shop info is missing, so neither
        // the click event nor the route fires.
        if (state.getIndexData() == null || state.getIndexData().getValue() == null) {
            return;
        }
        // The value is cast without a type check.
        LiveIndexBean indexBean = (LiveIndexBean) state.getIndexData().getValue();
        if (indexBean.getShopInfo() == null) {
            return;
        }
        WDUT.commitClickEvent("店铺头像");
        Map<String, String> shopMap = new NullMap<>();
        shopMap.put("shop_id", indexBean.getShopInfo().getShopId());
        openShopDetail(AppUtil.getAppContext(), shopMap);
        LiveTracker.trackShopHeadClick(state);
    }

    /**
     * 路由到视频直播页。
     */
    public static void openVideoLive(String streamId) {
        Map<String, String> params = new NullMap<>();
        params.put("id", streamId);
        // The route URL is built by RouteUtils from mallapp, app, video_live and the id parameter.
        // Afterwards the same shop-head click is recorded as in the shop helpers.
        RouteUtils.route(AppUtil.getAppContext(),
            RouteUtils.getRouteURL("mallapp", "app", "video_live", params));
        LiveTracker.trackShopHeadClick(LiveRoomState.getInstance());
    }
}
