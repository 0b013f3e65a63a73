package com.qualator.framework.bundle;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类名到插件的快速定位：按插件声明的包前缀（未声明时为插件包名）登记，类名取最长匹配的前缀；
 * 确认在所有插件中都不存在的类记入黑名单，之后直接失败。
 */
final class FastClassLocationHelper {
    private static final Map<String, Set<Bundle>> PACKAGE_BUNDLES = new ConcurrentHashMap<String, Set<Bundle>>();
    private static final Set<String> UNREAL_CLASSES = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** 不属于任何插件的类，找不到时不记录错误 */
    private static final String[] IGNORE_PREFIXES = {"android.", "androidx.", "java.", "javax.", "dalvik.", "kotlin.",
            "com.android.", "org.apache.", "org.json.", "org.xml.", "org.w3c.", "sun."};

    private FastClassLocationHelper() {
    }

    static void init() {
        UNREAL_CLASSES.clear();
    }

    static void buildPackageBundleRelationship(Bundle bundle) {
        if (bundle == null || bundle.mPluginInfo == null) {
            return;
        }
        Set<String> prefixes = new HashSet<String>(bundle.mPluginInfo.packages);
        if (prefixes.isEmpty() && !TextUtils.isEmpty(bundle.mPluginInfo.packageName)) {
            prefixes.add(bundle.mPluginInfo.packageName);
        }
        for (String prefix : prefixes) {
            Set<Bundle> bundles = PACKAGE_BUNDLES.get(prefix);
            if (bundles == null) {
                bundles = Collections.newSetFromMap(new ConcurrentHashMap<Bundle, Boolean>());
                PACKAGE_BUNDLES.put(prefix, bundles);
            }
            bundles.add(bundle);
        }
    }

    /**
     * 类所在包的最长登记前缀对应的插件，没有时返回 null。
     */
    static Set<Bundle> getBundleByClassName(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        String name = className;
        int dot;
        while ((dot = name.lastIndexOf('.')) > 0) {
            name = name.substring(0, dot);
            Set<Bundle> bundles = PACKAGE_BUNDLES.get(name);
            if (bundles != null && !bundles.isEmpty()) {
                return bundles;
            }
        }
        return null;
    }

    static boolean cantLoadByAllBundle(String className) {
        return className != null && UNREAL_CLASSES.contains(className);
    }

    static void insertUnrealClass(String className) {
        if (className != null) {
            UNREAL_CLASSES.add(className);
        }
    }

    static boolean isIgnore(String className) {
        if (className == null) {
            return true;
        }
        for (String prefix : IGNORE_PREFIXES) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        // R 类与 BuildConfig 由各模块自己生成
        return className.endsWith(".BuildConfig") || className.contains(".R$") || className.endsWith(".R");
    }
}
