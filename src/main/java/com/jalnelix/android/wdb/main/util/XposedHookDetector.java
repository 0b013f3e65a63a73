/*
 * Looks for Xposed hooks aimed at this app and reports them. Through reflection it reads the
 * static fieldCache, methodCache and constructorCache maps of XposedHelpers from the system class
 * loader, and treats any key containing "qualator" or "jalnelix" as a hook on the app.
 * startDetection runs one task on a single-thread executor: disableXposedHooks sets XposedBridge's
 * static disableHooks flag when such a hook exists, then reportHooks sends the matching keys with
 * the flag read back. Reflective failures, such as Xposed being absent, end quietly as no hooks
 * found.
 */
package com.jalnelix.android.wdb.main.util;

import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取并上报Xposed框架hook数据
 */

public class XposedHookDetector {

    /**
     * 检测某一个缓存字段中是否包含关键词
     */
    private static boolean cacheContainsKeyword(String cacheFiledName, String... keywords) {
        Map<String, Object> cache = getXposedCache(cacheFiledName);
        if (cache == null || cache.isEmpty()) {
            return false;
        }
        Set<String> keySet = cache.keySet();
        for (String key : keySet) {
            for (String keyword : keywords) {
                // Keys are lowercased but keywords are not, so keywords only match when given in
                // lower case.
                if (key.toLowerCase().contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 通过反射获取Xposed缓存中的内容
     */
    private static Map<String, Object> getXposedCache(String field) {
        Map<String, Object> cache = null;
        try {
            // Without Xposed, loadClass throws and null is returned, which callers treat as an
            // empty cache.
            Class<?> clazz = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedHelpers");
            Field xPosedCacheField = clazz.getDeclaredField(field);
            xPosedCacheField.setAccessible(true);
            // The field is static, so get takes null; the cast assumes a Map with String keys.
            cache = (Map<String, Object>) xPosedCacheField.get(null);
        } catch (Exception ignored) {
        }
        return cache;
    }


    /**
     * 检测Xposed缓存里面是否包含本应用包名关键字
     */
    private static boolean hasAppHook() {
        //分别检测三个缓存中是否包含本应用的hook
        boolean fieldHasAppHook = cacheContainsKeyword("fieldCache", "qualator", "jalnelix");
        // All three caches are checked even when an earlier one already matched.
        boolean methodHasAppHook = cacheContainsKeyword("methodCache", "qualator", "jalnelix");
        boolean constructorHasAppHook = cacheContainsKeyword("constructorCache", "qualator", "jalnelix");
        return fieldHasAppHook || methodHasAppHook || constructorHasAppHook;
    }

    /**
     * 检测到本应用的hook时，通过反射禁用Xposed hook
     */
    public static void disableXposedHooks() {
        try {
            if (hasAppHook()) {
                Class<?> clazz = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
                Field methodInstallerField = clazz.getDeclaredField("disableHooks");
                methodInstallerField.setAccessible(true);
                // Failures on the way leave hooks active and log nothing.
                methodInstallerField.set(null, true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 通过反射读取XposedBridge的disableHooks标记，读取失败时返回false
     */
    private static boolean isHooksDisabled() {
        boolean isDisable = false;
        try {
            Class<?> methodInstallerClass = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            Field methodInstallerField = methodInstallerClass.getDeclaredField("disableHooks");
            methodInstallerField.setAccessible(true);

            // A failed read logs a warning and the method reports false.
            isDisable = (Boolean) methodInstallerField.get(null);
        } catch (Exception e) {
            Log.w("XPDetector", e);
        }
        return isDisable;
    }

    public static void startDetection() {
        VExecutorManager.INSTANCE.single().execute(new Runnable() {
            @Override
            public void run() {
                // Disabling runs first so the flag read inside reportHooks shows whether it took
                // effect.
                XposedHookDetector.disableXposedHooks();
                XposedHookDetector.reportHooks();
            }
        });

    }

    private static void reportHooks() {
        // The set merges keys repeated across the three caches into one entry each.
        Set<String> hookCacheKey = new HashSet<>();
        Map<String, Object> cache = null;

        cache = getXposedCache("fieldCache");
        if (cache != null) {
            hookCacheKey.addAll(cache.keySet());
        }

        cache = getXposedCache("methodCache");
        if (cache != null) {
            hookCacheKey.addAll(cache.keySet());
        }

        cache = getXposedCache("constructorCache");
        if (cache != null) {
            hookCacheKey.addAll(cache.keySet());
        }

        if (hookCacheKey.isEmpty()) {
            //没有hook数据，不上报
            return;
        }
        StringBuilder hooks = new StringBuilder();
        String key;
        for (String s : hookCacheKey) {
            key = s;
            // Null or empty keys are skipped before lowercasing.
            if (TextUtils.isEmpty(key)) continue;
            key = key.toLowerCase();
            if (key.contains("qualator") || key.contains("jalnelix")) {
                // The key keeps its original case and is followed by "|", e.g.
                // "a.jalnelix.X|b.qualator.Y|".
                hooks.append(s);
                hooks.append("|");
            }
        }

        // Hook keys that never mention the app still produce no event.
        if (TextUtils.isEmpty(hooks)) {
            //没有本应用的hook数据，不上报
            return;
        }

        boolean disableHooks = isHooksDisabled();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hooked", hooks.toString());
            // Event 6 carries the flag as "true" or "false" in arg1 and the joined keys under
            // "hooked".
            WDUT.trackEvent(UTEventInfo.newBuilder()
                    .setEventId(6)
                    .setArg1(disableHooks + "")
                    .setArgs(jsonObject)
                    .build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
