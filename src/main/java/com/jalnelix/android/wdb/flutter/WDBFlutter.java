/*
 * Sets up the Flutter hybrid router and loads the route configuration that VDynamic uses to choose
 * between Flutter pages and their downgrades. init runs its body once per process: it queues
 * router start-up on the main looper, then loads the page config and URL forward map into
 * DynamicConfigManager on the calling thread. A forward that fails is reported to WDUT together
 * with diagnostics. The debug switches read and write flags on VDynamic's Flutter route config.
 * Engine crashes mark the current page for downgrade. There are also helpers that load the bundled
 * fonts and read the current Flutter frame through the engine's private JNI handle.
 */
package com.jalnelix.android.wdb.flutter;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.vdynamic.VDynamic;
import com.jalnelix.android.lib.vdynamic.config.DynamicConfigManager;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;
import com.jalnelix.android.lib.vdynamic.route.config.FlutterRouteConfig;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.PagePlugin;
import com.jalnelix.flutter.hybridrouter.HybridRouter;

import melrelor.router.RouteConfig;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Flutter 基础功能 Manager
 */
public class WDBFlutter {

    /**
     * 是否已初始化
     */
    private static AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Deprecated name that forwards to isDebugForceDowngrade and reads the same flag.
     */
    @Deprecated
    public static boolean isDebugForceDisable() {
        return isDebugForceDowngrade();
    }

    /**
     * Deprecated name that forwards to setDebugForceDowngrade.
     */
    @Deprecated
    public static void setDebugForceDisable(boolean isDebugForceDisable) {
        setDebugForceDowngrade(isDebugForceDisable);
    }

    /**
     * @return Debug强制降级开关
     */
    public static boolean isDebugForceDowngrade() {
        // Reads the force-downgrade flag that setDebugForceDowngrade writes, so the two share
        // state held inside VDynamic.
        return VDynamic.INSTANCE.getRouteConfig().getFlutterRouteConfig().getForceDowngrade();
    }

    /**
     * 设置Debug强制降级开关
     *
     * @param forceDowngradeSwitch true则强制降级
     */
    public static void setDebugForceDowngrade(boolean forceDowngradeSwitch) {
        VDynamic.INSTANCE.getRouteConfig().getFlutterRouteConfig()
                .setForceDowngrade(forceDowngradeSwitch);
    }

    /**
     * 设置忽略本地降级机制开关
     *
     * @param isDebugIgnoreLocalDowngrade true则忽略本地降级
     */
    public static void setDebugIgnoreLocalDowngrade(boolean isDebugIgnoreLocalDowngrade) {
        // The "ignore local downgrade" switch is stored as the route config's ignoreError flag;
        // isDebugIngoreLocalDowngrade reads it back.
        VDynamic.INSTANCE.getRouteConfig().getFlutterRouteConfig()
                .setIgnoreError(isDebugIgnoreLocalDowngrade);
    }

    /**
     * @return 是否忽略本地降级
     */
    public static boolean isDebugIngoreLocalDowngrade() {
        return VDynamic.INSTANCE.getRouteConfig().getFlutterRouteConfig().getIgnoreError();
    }

    /**
     * Flutter_Engine Crash监控
     *
     * @param backtrace  Crash堆栈
     * @param abort_msg  封锁提示信息
     * @param signalInfo 信号详情
     */
    public static void onNativeCrash(String backtrace, String abort_msg, String signalInfo) {
        // With no current Flutter page, no downgrade is recorded, but the crash is still reported
        // below.
        PagePlugin.PageInfo pageInfo = PagePlugin.currentPageInfo();
        if (pageInfo != null) {
            //禁用框架Key
            VDynamic.INSTANCE.getRouteConfig().getFlutterRouteConfig().updateFlutterDowngradeConfig(
                    FlutterRouteConfig.FlutterError.FRAMEWORK, pageInfo.getPageKey());
        }
        // Arg1 separates native crash reports from the forward-config failures that init sends
        // under the same event id.
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setEventId(3130)
                .setArg1("1")//暂时用来区别是Native_Crash
                .setArg2("NativeCrash: backtrace: " + backtrace + "\n signalInfo: " + signalInfo)
                .build());
    }

    /**
     * 初始化FlutterHybridRouter
     */
    public static void init(final Application application) {
        // compareAndSet lets only the first caller run this block, even when calls race; every
        // later call returns at once.
        if (isInit.compareAndSet(false, true)) {
            //将flutter启动的耗时任务放在主线程执行
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HybridRouter.getInstance().init(application);
                }
            });
            // When init is called on the main thread, this config loading finishes before the
            // posted router init runs, because that runnable waits for the current message to end.
            String pageConfigJsonStr = RouteConfig.pageConfigJson();
            if (!TextUtils.isEmpty(pageConfigJsonStr)) {
                // TextUtils.isEmpty treats null and "" alike, so a missing page config skips
                // registration entirely.
                DynamicConfigManager.INSTANCE.addEmptyConfigData(
                        DynamicType.Flutter.getKey(), JSON.parseObject(pageConfigJsonStr));
            }
            String dynamicRouteMap = RouteConfig.urlRouteMap();
            if (!TextUtils.isEmpty(dynamicRouteMap)) {
                JSONObject dynamicJson = JSON.parseObject(dynamicRouteMap);
                Set<String> keys = dynamicJson.keySet();
                // Each top-level key of the route map becomes one forward entry with its value
                // read as a string; a failing key is reported and the loop goes on with the next
                // key.
                for (String key : keys) {
                    try {
                        DynamicConfigManager.INSTANCE.addConfigForward(key, dynamicJson.getString(key));
                    } catch (Throwable throwable) {
                        // Builds the diagnostic payload: the names of all methods declared on
                        // DynamicConfigManager, one per line, plus its class loader chain. Any
                        // failure while building or sending the report is swallowed.
                        try {
                            Method[] methods = DynamicConfigManager.class.getDeclaredMethods();
                            StringBuffer methodSb = new StringBuffer();
                            for (Method method : methods) {
                                methodSb.append(method.getName());
                                methodSb.append("\n");
                            }
                            com.alibaba.fastjson.JSONObject classLoaderJson = new com.alibaba.fastjson.JSONObject();
                            ClassLoader classLoader = DynamicConfigManager.class.getClassLoader();
                            int index = 0;
                            // Walks up getParent until null; a chain of two loaders yields the
                            // keys classloader0 and classloader1.
                            while (classLoader != null) {
                                classLoaderJson.put("classloader"+index, classLoader.toString());
                                classLoader = classLoader.getParent();
                                index ++;
                            }
                            WDUT.trackEvent(UTEventInfo.newBuilder()
                                    .setEventId(3130)
                                    .setArg1("2")//暂时用来区别是方法不存在类型
                                    .setArg2(throwable.toString())
                                    .setArg3(methodSb.toString())
                                    .setArgs(classLoaderJson)
                                    .build());
                        } catch (Throwable sub) {

                        }
                    }
                }
            }
        }
    }

    /**
     * parse Typeface
     */
    public static Pair<Typeface, Typeface> getTypeface(Application application) {
        Typeface tfRegular = null;
        Typeface tfMedium = null;
        // Both fonts must load: if either createFromAsset throws, the method returns null and not
        // a half-filled pair.
        try {
            tfRegular = Typeface.createFromAsset(application.getAssets(),
                    "flutter_assets/fonts/WDZHchinese_Normal.otf");
            tfMedium = Typeface.createFromAsset(application.getAssets(),
                    "flutter_assets/fonts/WDZHchinese_Medium.otf");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new Pair<>(tfRegular, tfMedium);
    }

    /**
     * Returns the literal Unknown without asking the engine; the URL variant below does the same.
     */
    public static String getFlutterEngineRevision() {
        return "Unknown";
    }

    public static String getFlutterEngineRevisionUrl() {
        return "Unknown";
    }

    /**
     * Gets the router's engine, reaches its FlutterJNI reflectively and asks it for a bitmap; null
     * means the engine, the JNI handle or the frame was unavailable.
     */
    @Nullable
    public static Bitmap getCurrentFlutterViewBitmap() {
        try {
            final FlutterEngine fe = HybridRouter.getInstance().getFlutterEngine();
            final FlutterJNI fj = getJNIFromFlutterEngine(fe);
            if (fj != null) {
                final Bitmap fbm = fj.getBitmap();
                if (null != fbm) {
                    return fbm;
                }
            }
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Reads FlutterEngine's private flutterJNI field through reflection; a missing field, denied
     * access or null engine ends in the catch and returns null.
     */
    private static FlutterJNI getJNIFromFlutterEngine(FlutterEngine fe) {
        try {
            Field field = FlutterEngine.class.getDeclaredField("flutterJNI");
            field.setAccessible(true);
            return (FlutterJNI) field.get(fe);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
