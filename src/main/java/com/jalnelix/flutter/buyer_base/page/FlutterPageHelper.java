/*
 * Holds the page behaviour shared by the hybrid Flutter page hosts: opening routes, registering
 * generated plugins, styling the status bar and reporting first-frame timing. openRoute first asks
 * tryOpenConfiguredRoute, which lazily loads page names and URL forwarding rules from a generated
 * config class; on a match it starts a Flutter route activity, otherwise the URL goes to Nav. Page
 * show and hide events are forwarded to PagePlugin, or recorded in pendingFlags until one of the
 * registerPlugins methods runs and replays them. showTime and preDrawTime are stamped by the show
 * and pre-draw hooks, and FirstFrameTracker reads them once when the first frame renders.
 */
package com.jalnelix.flutter.buyer_base.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.PagePlugin;
import com.jalnelix.flutter.hybridrouter.page.FlutterPageHost;
import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions;
import com.jalnelix.flutter.hybridrouter.page.NativePageOptions;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.PluginRegistry;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;

import melrelor.flutter.BundleUtils;

class FlutterPageHelper {
    private static final String TAG = "WDBBriroZo";

    /**
     * Bits in pendingFlags for a show or hide that arrived before PagePlugin was registered; the
     * plugin registration methods replay them.
     */
    private final int PENDING_SHOW_FLAG = 1 << 1;
    private final int PENDING_HIDE_FLAG = 1 << 2;

    private final FlutterPageHost pageHost;

    // 记录 flutter 页面 view 准备好的时间，用于快照上屏埋点
    private AtomicLong preDrawTime = new AtomicLong(0);

    // 记录页面最后一次可见的时间，不可见时置为 0
    // 用于首屏上传时计算首屏渲染时间
    // 如果页面快照上屏前退到后台，则该页面从后台恢复的时间不可信，应当丢弃
    private AtomicLong showTime = new AtomicLong(0);

    /**
     * Reported as arg1 of the first-frame event, "1" or "0"; the host sets it through
     * setCreatePage.
     */
    private boolean createPage = false;

    // 该页面首屏是否已渲染，避免多次进行埋点上传
    private boolean firstFrameRendered = false;
    // 记录插件注册前的生命周期事件
    private int pendingFlags = 0;

    /**
     * Page names from the generated default config. It stays null until loadRouteConfig succeeds,
     * so tryOpenConfiguredRoute retries loading on each call.
     */
    private HashSet<String> pageNames;
    /**
     * Maps a route key (URL host plus path, or a substring of a URL) to the Flutter page name it
     * forwards to.
     */
    private HashMap<String, String> routeForwards;

    FlutterPageHelper(FlutterPageHost pageHost) {
        this.pageHost = pageHost;
    }

    FlutterShellArgs configureShellArgs(FlutterShellArgs args) {
        return args;
    }

    /**
     * Stamps preDrawTime on the view's first pre-draw only; the listener removes itself so later
     * frames do not overwrite it. Returning true lets that draw proceed.
     */
    void recordPreDrawTime(final View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                FlutterPageHelper.this.preDrawTime.set(AnimationUtils.currentAnimationTimeMillis());
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Picks the translucent activity when the options ask for transparency, else the normal one;
     * does nothing when the host has no context.
     */
    void startRouteActivity(FlutterPageHost pageHost, FlutterRouteOptions options, int requestCode) {
        Context context = pageHost.getContext();
        if (context == null) return;
        Intent intent = options.isTransparent() ?
                new WDBBriroZoTranslucentActivity.TranslucentActivityBuilder().routeOptions(options).build(context) :
                new WDBBriroZoActivity.ActivityBuilder().routeOptions(options).build(context);
        pageHost.startActivityForResult(intent, requestCode);
    }

    void openRoute(FlutterPageHost pageHost, NativePageOptions options, int requestCode) {
        // Configured Flutter routes take priority. Only unmatched URLs reach Nav, with the
        // transition type and transparency added to the extras as strings. A negative requestCode
        // starts without asking for a result.
        boolean handled = tryOpenConfiguredRoute(pageHost, options, requestCode);
        if (handled) {
            return;
        }
        Bundle extras = BundleUtils.toBundle(options.arguments);
        Nav nav;
        // Fragment hosts build Nav from the fragment; other hosts need a context and skip
        // navigation silently without one.
        if (pageHost instanceof Fragment) {
            nav = Nav.from((Fragment) pageHost);
        } else {
            if (pageHost.getContext() == null) {
                return;
            }
            nav = Nav.from(pageHost.getContext());
        }
        extras.putString("transitionType", String.valueOf(options.transitionType));
        extras.putString("transparent", String.valueOf(options.transparent));
        if (requestCode >= 0) {
            nav.forResult(requestCode);
        }
        nav.withExtras(extras);
        Context context = pageHost.getContext();

        ApplicationInfo applicationInfo = context == null ? null : context.getApplicationInfo();
        // Escape is allowed unless the running package equals the hard-coded package name; with no
        // context it stays off.
        if (applicationInfo != null && !"com.fenvolin.qualator.buyer".equals(applicationInfo.packageName)) {
            nav.allowEscape();
        }
        nav.toUri(options.url);
    }

    // v1 embedding 的注册入口
    void registerPlugins(PluginRegistry registry) {
        try {
            // The registrant is loaded by name, so if it is absent or fails, plugins are not
            // registered here, but pending page events are still replayed below.
            Class<?> wrapClass = Class.forName("io.flutter.plugins.AppPluginRegistrant");
            Method method = wrapClass.getDeclaredMethod("registerWith", PluginRegistry.class);
            method.invoke(null, registry);
        } catch (Exception e) {
            // ignored
        }
        // Replays a pending show, then a pending hide; with both bits set the page ends up hidden.
        if ((pendingFlags & PENDING_SHOW_FLAG) == PENDING_SHOW_FLAG) {
            this.onPageShow();
        }
        if ((pendingFlags & PENDING_HIDE_FLAG) == PENDING_HIDE_FLAG) {
            this.onPageHide();
        }
    }

    // v2 embedding 的注册入口
    void registerPluginsV2(FlutterEngine flutterEngine) {
        try {
            io.flutter.embedding.engine.plugins.PluginRegistry registry = flutterEngine.getPlugins();
            // Reads the engine registry's private pluginBinding field and hands it to
            // registerWithV2; if that field or class is not found, registration is skipped and
            // only the replay below runs.
            Field flutterPluginBindingField = Class.forName("io.flutter.embedding.engine.FlutterEngineConnectionRegistry")
                    .getDeclaredField("pluginBinding");
            flutterPluginBindingField.setAccessible(true);
            FlutterPlugin.FlutterPluginBinding pluginBinding = (FlutterPlugin.FlutterPluginBinding) flutterPluginBindingField.get(registry);
            Class<?> wrapClass = Class.forName("io.flutter.plugins.AppPluginRegistrant");
            Method method = wrapClass.getDeclaredMethod("registerWithV2", FlutterPlugin.FlutterPluginBinding.class);
            method.invoke(null, pluginBinding);
        } catch (Exception e) {
            // ignored
        }
        if ((pendingFlags & PENDING_SHOW_FLAG) == PENDING_SHOW_FLAG) {
            this.onPageShow();
        }
        if ((pendingFlags & PENDING_HIDE_FLAG) == PENDING_HIDE_FLAG) {
            this.onPageHide();
        }
    }

    void setCreatePage(boolean isCreatePage) {
        this.createPage = isCreatePage;
    }

    void setupStatusBar() {
        Activity activity = pageHost.getActivity();
        if (activity == null) return;
        try {
            // The hard-coded package gets its own translucent light theme. Other apps on M and up
            // get dark status bar icons over a transparent bar, and on Lollipop to L-MR1 a fixed
            // bar colour. If any of this throws, the catch applies the generic branches.
            if (activity.getApplicationContext().getPackageName().equals("com.fenvolin.qualator.buyer")) {
                WDBStatusBarUtils.setLightThemeTranslucent(activity, Color.TRANSPARENT, 85 << 24);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = activity.getWindow();
                View container = window.getDecorView();
                container.setSystemUiVisibility(container.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(85 << 24);
            }

        } catch (Throwable throwable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = activity.getWindow();
                View container = window.getDecorView();
                container.setSystemUiVisibility(container.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(85 << 24);
            }
        }
    }

    void onFirstFrameRendered() {
        // Guards against reporting twice. The flag is set before the options check, so a page
        // without start options never reports.
        if (this.firstFrameRendered) {
            return;
        }
        this.firstFrameRendered = true;
        FlutterRouteOptions options = pageHost.getStartRouteOptions();
        if (options == null) {
            return;
        }
        Log.i(TAG, "onFirstFrameRendered: " + options.pageName);
        // Runs synchronously. The tracker holds the shared AtomicLongs themselves, so it reads
        // their values as of this moment.
        new FirstFrameTracker(showTime, preDrawTime, createPage, options.pageName).run();
    }

    void trackError(Throwable throwable) {
        // A null throwable is reported with placeholder text instead of failing.
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setEventId(3130)
                .setArg1("1")
                .setArg2(throwable == null ? "Empty error" : throwable.toString())
                .build());
    }

    void onPageShow() {
        // Reset to 0 on hide, which FirstFrameTracker reads as having no usable show time.
        showTime.set(AnimationUtils.currentAnimationTimeMillis());
        if (PagePlugin.isPluginRegisted()) {
            PagePlugin.onNativePageShow(pageHost.getNativePageId());
        } else {
            // Assigning instead of OR-ing drops an earlier pending hide, so a hide then a show
            // before registration leaves only the show pending.
            pendingFlags = PENDING_SHOW_FLAG;
        }
    }

    void onPageHide() {
        showTime.set(0);
        if (PagePlugin.isPluginRegisted()) {
            PagePlugin.onNativePageHide(pageHost.getNativePageId());
        } else {
            // OR keeps a pending show, so a show then a hide before registration replays both, in
            // that order.
            pendingFlags |= PENDING_HIDE_FLAG;
        }
    }

    void onPageDealloc() {
        // Dealloc is forwarded only when the plugin is registered; unlike show and hide it is
        // never queued.
        if (PagePlugin.isPluginRegisted()) {
            PagePlugin.onNativePageDealloc(pageHost.getNativePageId());
        }
    }

    View provideSplashScreen() {
        Context context = pageHost.getContext();
        if (context == null) {
            Log.e(TAG, "Invoke provideSplashScreen while context is null");
            return null;
        }
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    /**
     * Computes timings when run is called. frameTime is milliseconds since the page last became
     * visible, or -1 when showTime is 0. emptyShowTime is milliseconds since the first pre-draw,
     * or 0 if none was recorded. Example: shown at 1000, pre-draw at 1050, run at 1300 gives
     * frameTime 300 and emptyShowTime 250.
     */
    private static class FirstFrameTracker implements Runnable {
        final AtomicLong showTime;
        final AtomicLong preDrawTime;
        final boolean createPage;
        final String pageName;

        private FirstFrameTracker(AtomicLong showTime, AtomicLong preDrawTime, boolean createPage, String pageName) {
            this.showTime = showTime;
            this.preDrawTime = preDrawTime;
            this.createPage = createPage;
            this.pageName = pageName;
        }

        @Override
        public void run() {
            long frameTime = showTime.get() == 0 ? -1 : AnimationUtils.currentAnimationTimeMillis() - showTime.get();
            long emptyShowTime = 0;
            // 如果为 0，说明未记录 preDraw 时间，此时无法统计 emptyShowTime
            if (preDrawTime.get() != 0) {
                long snapshotTime = AnimationUtils.currentAnimationTimeMillis();
                emptyShowTime = snapshotTime - preDrawTime.get();
            }
            try {
                Log.v(TAG, "frameEvent: isCreatePage" + createPage + " frameTime: " + frameTime);

                // A null page name is reported as Page_UT. arg3 carries frameTime, and
                // emptyShowTime goes in the extra JSON args, whose put is the only source of
                // JSONException here.
                WDUT.trackEvent(
                        UTEventInfo.newBuilder()
                                .setEventId(3131)
                                .setPage(pageName == null ? "Page_UT" : pageName)
                                .setArg1(createPage ? "1" : "0")
                                .setArg2("0")
                                .setArg3(String.valueOf(frameTime))
                                .setArgs(new org.json.JSONObject().put("emptyShowTime", emptyShowTime))
                                .build()
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void loadRouteConfig(Context context) {
        // Returns early for the hard-coded package, leaving pageNames null so configured routes
        // are never used there. Otherwise it tries the first class name, then
        // DefaultConfigGenerator.
        if (context == null) {
            return;
        }
        if (context.getApplicationContext().getPackageName().equals("com.fenvolin.qualator.buyer")) {
            return;
        }
        Class pageMap = null;
        try {
            pageMap = Class.forName("melrelor.or.a");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (pageMap == null) {
            try {
                pageMap = Class.forName("com.jalnelix.android.wdb.flutter.DefaultConfigGenerator");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (pageMap != null) {
            try {
                // Invoked with the Class object as receiver, which works only for static methods.
                // Each returns a JSON string whose top-level keys become the page names or
                // forwarding keys, and any failure leaves that field unset.
                Method method = pageMap.getDeclaredMethod("generateDefaultConfig");
                JSONObject pageConfig = JSON.parseObject((String) method.invoke(pageMap));
                pageNames = new HashSet<>();
                for (String key : pageConfig.keySet()) {
                    pageNames.add(key);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (pageMap != null) {
            try {
                Method method = pageMap.getDeclaredMethod("generateRouteForward");
                JSONObject routeConfig = JSON.parseObject((String) method.invoke(pageMap));
                routeForwards = new HashMap<>();
                for (String key : routeConfig.keySet()) {
                    String value = routeConfig.getString(key);
                    routeForwards.put(key, value);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 尝试打开 配置的flutter页面
     *
     * @return 如果是配置页面并已打开则返回true，否则返回false
     */
    boolean tryOpenConfiguredRoute(FlutterPageHost pageHost, NativePageOptions options, int requestCode) {
        // Config is loaded lazily on the first call and retried on later calls while pageNames is
        // still null.
        if (pageNames == null) {
            this.loadRouteConfig(pageHost.getContext());
        }
        if (pageNames == null || options == null || TextUtils.isEmpty(options.url)) {
            return false;
        }
        Uri uri = Uri.parse(options.url);
        String path = uri.getPath();
        String scheme = uri.getHost();
        // Every slash is removed, so path /shop/detail becomes shopdetail, which must match a
        // config key exactly.
        String pageName = path == null ? "" : path.replace("/", "");
        if (pageNames.contains(pageName)) {
            int transitionType = options.transitionType;
            int transparent = options.transparent;
            // Query parameters overwrite arguments of the same name, and the Flutter route name
            // gets a wdb/ prefix.
            Map<String, Object> map = new HashMap<>(options.arguments);
            if (uri.getQueryParameterNames() != null) {
                for (String key : uri.getQueryParameterNames()) {
                    map.put(key, uri.getQueryParameter(key));
                }
            }
            FlutterRouteOptions flutterRouteOptions = new FlutterRouteOptions("wdb/" + pageName, map, transitionType, transparent);
            startRouteActivity(pageHost, flutterRouteOptions, requestCode);
            return true;
        } else {
            // First tries the exact key host plus path, so host h and path /p give h/p. Failing
            // that, it takes the first forwarding key found anywhere in the full URL, also trying
            // the key without "#/" when the URL has a fragment. HashMap order decides which of
            // several matching keys wins.
            boolean isFind = routeForwards != null && routeForwards.containsKey(scheme + path);
            String key = isFind ? (scheme + path) : "";
            boolean hasHashFragment = !TextUtils.isEmpty(uri.getFragment());
            if (!isFind && routeForwards != null) {
                for (String oldKey : routeForwards.keySet()) {
                    isFind = options.url.contains(oldKey);
                    if (!isFind && hasHashFragment) {
                        isFind = options.url.contains(oldKey.replace("#/", ""));
                    }
                    if (isFind) {
                        key = oldKey;
                        break;
                    }
                }
            }
            if (isFind) {
                String newPageName = routeForwards.get(key);
                int transitionType = options.transitionType;
                int transparent = options.transparent;
                Map<String, Object> map = new HashMap<>(options.arguments);
                if (uri.getQueryParameterNames() != null) {
                    for (String queryKey : uri.getQueryParameterNames()) {
                        map.put(queryKey, uri.getQueryParameter(queryKey));
                    }
                }
                if (!TextUtils.isEmpty(uri.getFragment())) {
                    String fragment = uri.getFragment();
                    // A fragment starting "/?" loses two characters and any other loses one, so
                    // "?a=1&b=2" yields a=1 and b=2. Keys and values are URL-decoded. A pair with
                    // no '=' or a leading '=' keeps its raw text as the key with a null value. An
                    // empty value such as "a=" is stored as null, and fragment pairs override
                    // query parameters.
                    String paramList = fragment.startsWith("/?") ? fragment.substring(2) : fragment.substring(1);
                    String[] params = paramList.split("&");
                    for (String param : params) {
                        final int idx = param.indexOf("=");
                        try {
                            String k = idx > 0 ? URLDecoder.decode(param.substring(0, idx), StandardCharsets.UTF_8.toString()) : param;
                            String v = idx > 0 && param.length() > idx + 1 ? URLDecoder.decode(param.substring(idx + 1), StandardCharsets.UTF_8.toString()) : null;
                            map.put(k, v);
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is a standard charset, so this wrapping is not expected to
                            // run.
                            throw new RuntimeException(e);
                        }
                    }
                }
                FlutterRouteOptions flutterRouteOptions = new FlutterRouteOptions("wdb/" + newPageName, map, transitionType, transparent);
                startRouteActivity(pageHost, flutterRouteOptions, requestCode);
                return true;
            }
        }
        return false;

    }

    /**
     * 返回页面，不处理result
     */
    boolean isNoResult(NativePageOptions options) {
        // Null options or arguments give false without checking the URL. A noResult argument
        // decides alone when present, and only a value equal to the string "1" counts. Otherwise
        // the URL is searched for the substring noResult=1.
        if (options == null) {
            return false;
        }
        if (options.arguments == null) {
            return false;
        }
        if (options.arguments.containsKey("noResult")) {
            return options.arguments.get("noResult").equals("1");
        }
        return !TextUtils.isEmpty(options.url) && options.url.contains("noResult=1");
    }
}
