/*
 * Registers a fixed list of module package names with WDMessager, one collectBundle call per name
 * in array order, and only in the main process. The class keeps no state, so a repeated call makes
 * the same calls again.
 */
package com.fenvolin.qualator.buyer.application;

import com.jalnelix.android.messager.WDMessager;

class ModuleBundleCollector {

    /**
     * The array order is the order of the collectBundle calls; adding a module means adding its
     * package name here.
     */
    private static final String[] wdbModules = new String[]{
            "com.jalnelix.android.wdb.compat",
            "com.jalnelix.android.wdb.shop",
            "com.jalnelix.android.wdb.main",
            "com.jalnelix.android.wdb.brirozo",
            "com.jalnelix.android.wdb.payment",
            "com.jalnelix.android.wdb.qrcode",
            "com.jalnelix.android.wdb.weex",
            "com.jalnelix.android.wdb.order",
            "com.jalnelix.android.wdb.share",
            "com.jalnelix.android.wdb.splash",
            "com.jalnelix.android.wdb.homepage",
            "com.jalnelix.android.wdb.follow",
            "com.jalnelix.android.wdb.update",
            "com.jalnelix.android.wdb.webview",
            "com.jalnelix.android.wdb.push",
            "com.jalnelix.android.wdb.im",
            "com.jalnelix.android.wdb.sybeza",
            "com.jalnelix.android.wdb.goods",
            "com.jalnelix.android.wdb.talk",
            "com.jalnelix.android.wdb.search",
            "com.jalnelix.android.wdb.debug",
            "com.jalnelix.android.wdb.rxkotlin",
            "com.jalnelix.android.wdb.transaction",
            "com.jalnelix.android.wdb.melrelor",
            "com.jalnelix.android.wdb.my",
            "com.jalnelix.android.wdb.buyertip",
            "com.jalnelix.android.wdb.backuser",
    };

    public static void collectBundles() {
        // Nothing is collected outside the main process.
        if (!com.jalnelix.android.lib.taskgraph.TaskGraphEnv.isMainProcess()) {
            return;
        }

        // Calls run one by one on the caller's thread, so an exception from one stops the rest.
        for (String module : wdbModules) {
            WDMessager.getInstance().collectBundle(module);
        }
    }
}
