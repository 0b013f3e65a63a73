/*
 * Holds two Weex route settings: a page protocol string that starts empty, and a list of class
 * names to ignore when jumping. Both mutators return this, so calls can be chained.
 */
package com.jalnelix.android.lib.vdynamic.route.config;

import com.jalnelix.android.lib.sugar.api.MethodTracer;

import java.util.ArrayList;
import java.util.List;

public class WeexRouteConfig {
    // weex页面protocol
    private String weexPageProtocol = "";
    /**
     * Entries are only appended; duplicates and nulls are not filtered out.
     */
    private List<String> weexJumpIgnoreClzNames = new ArrayList<>();

    public String getWeexPageProtocol() {
        return weexPageProtocol;
    }

    public WeexRouteConfig setWeexPageProtocol(String weexPageProtocol) {
        this.weexPageProtocol = weexPageProtocol;
        return this;
    }

    public List<String> getWeexJumpIgnoreClzNames() {
        // Returns the field itself rather than a copy, so a caller that modifies the result
        // changes this config.
        return weexJumpIgnoreClzNames;
    }

    /**
     * 添加跳转时忽略的类名
     */
    public WeexRouteConfig addJumpIgnoreClzName(String clzName) {
        // Reports entry to MethodTracer with fixed numeric arguments, the class name, method name,
        // JVM descriptor and this; the exit call after the add mirrors it.
        MethodTracer.INSTANCE.onMethodEnter(5, 10, 2, "com.jalnelix.android.lib.vdynamic.route.config.WeexRouteConfig", "addJumpIgnoreClzName",
                "(Ljava/lang/String;)Lcom/jalnelix/android/lib/vdynamic/route/config/WeexRouteConfig;", this);
        weexJumpIgnoreClzNames.add(clzName);
        MethodTracer.INSTANCE.onMethodExit(10, 2, "com.jalnelix.android.lib.vdynamic.route.config.WeexRouteConfig", "addJumpIgnoreClzName",
                "(Ljava/lang/String;)Lcom/jalnelix/android/lib/vdynamic/route/config/WeexRouteConfig;", this);
        return this;
    }
    
}
