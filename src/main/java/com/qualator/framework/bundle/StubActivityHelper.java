package com.qualator.framework.bundle;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.util.ZLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件页面的占位：宿主清单里声明的占位 Activity 用 meta-data "zeus.realActivity" 指向插件里的真实页面。
 * 启动插件页面时意图改指占位页面，类加载时占位类名换回真实类名。
 */
final class StubActivityHelper {
    private static final ZLogger logger = ZLogger.getDefaultLogger();
    static final String META_REAL_ACTIVITY = "zeus.realActivity";
    private static final Map<String, String> STUB_TO_REAL = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> REAL_TO_STUB = new ConcurrentHashMap<String, String>();

    private StubActivityHelper() {
    }

    static void init() {
        Context context = HostRuntimeArgs.mApplication;
        if (context == null) {
            return;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (packageInfo.activities == null) {
                return;
            }
            for (ActivityInfo activityInfo : packageInfo.activities) {
                String real = activityInfo.metaData == null ? null : activityInfo.metaData.getString(META_REAL_ACTIVITY);
                if (!TextUtils.isEmpty(real)) {
                    STUB_TO_REAL.put(activityInfo.name, real);
                    REAL_TO_STUB.put(real, activityInfo.name);
                }
            }
        } catch (Exception e) {
            logger.e("read stub activities error", e);
        }
    }

    /**
     * 占位类名对应的真实类名，不是占位类时返回 null。
     */
    static String getRealActivityName(String className) {
        return className == null ? null : STUB_TO_REAL.get(className);
    }

    /**
     * 解析意图指向的页面：宿主清单能解析的设为显式组件；目标是有占位的插件页面时改指占位页面。
     */
    static void wrapperIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                component = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
        }
        if (component == null) {
            return;
        }
        String stub = REAL_TO_STUB.get(component.getClassName());
        intent.setComponent(stub == null ? component : new ComponentName(context.getPackageName(), stub));
    }
}
