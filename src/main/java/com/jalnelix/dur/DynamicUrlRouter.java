/*
 * Keeps one shared router whose route entries come from the config center under a single key.
 * Calling init reads the current entries, then replaces them whenever that key changes, and
 * registers a navigation hooker built from the application; before init, getItems returns null.
 */
package com.jalnelix.dur;

import android.app.Application;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.sugar.api.MethodTrace;
import com.qualator.configcenter.ConfigCenter;
import framework.json.JsonParser;

/**
 * 动态路由功能
 */
public class DynamicUrlRouter {

    private static final String ITEMS_KEY = "dynamic_url_items";
    /**
     * Swapped as a whole array by init and the change listener, so a caller holding an earlier
     * array keeps the old entries.
     */
    private RouterItem[] items;

    /**
     * Loaded on the first getInstance call, so the router is created then, exactly once.
     */
    private static class InstanceHolder {
        private static DynamicUrlRouter INSTANCE = new DynamicUrlRouter();
    }

    public static DynamicUrlRouter getInstance() {
        MethodTrace.Hooks.onStaticMethodEnter(5, 10, 1, "com.jalnelix.dur.DynamicUrlRouter", "getInstance",
                "()Lcom/jalnelix/dur/DynamicUrlRouter;");
        DynamicUrlRouter instance = InstanceHolder.INSTANCE;
        MethodTrace.Hooks.onStaticMethodExit(10, 1, "com.jalnelix.dur.DynamicUrlRouter", "getInstance",
                "()Lcom/jalnelix/dur/DynamicUrlRouter;");
        return instance;
    }

    public RouterItem[] getItems() {
        return items;
    }

    public void init(Application application) {
        MethodTrace.Hooks.onMethodEnter(5, 10, 1, "com.jalnelix.dur.DynamicUrlRouter", "init",
                "(Landroid/app/Application;)V", this);
        ConfigCenter configCenter = ConfigCenter.getInstance();
        // Synchronous read supplies the starting entries before change notifications are
        // subscribed.
        items = configCenter.getConfigSync(ITEMS_KEY, RouterItem[].class);
        configCenter.addConfigChangedListener(ITEMS_KEY, new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void configChanged(String key, Object value) {
                // A null change value keeps the current entries; otherwise its string form is
                // parsed as a JSON array.
                if (value != null) {
                    items = JsonParser.fromJson(value.toString(), RouterItem[].class);
                }
            }
        });
        Nav.registerHooker(new NavHooker(application));
        MethodTrace.Hooks.onMethodExit(10, 1, "com.jalnelix.dur.DynamicUrlRouter", "init",
                "(Landroid/app/Application;)V", this);
    }
}
