/*
 * Holds process-wide test and preview flags in static fields and picks the H5 host and the gift
 * data source for the current environment.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import com.fenvolin.env.EnvController;

/**
 * 表现层环境开关与数据源装配。
 */
public final class PurpleVGiftEnv {

    /**
     * These flags are static, so every caller in the process shares one value.
     */
    private static boolean testMode;
    private static boolean previewMode;

    private PurpleVGiftEnv() {
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean v) {
        testMode = v;
    }

    public static boolean isPreviewMode() {
        return previewMode;
    }

    public static void setPreviewMode(boolean v) {
        previewMode = v;
    }

    /** 按 EnvController 当前环境返回 H5 host。 */
    public static String getH5Host() {
        // Daily and Pre environments get their own hosts, and any other environment, including
        // null, falls through to the default host.
        EnvController.Env env = EnvController.getInstance().getCurrentEnv();
        if (env == EnvController.Env.Daily) {
            return "h5.daily.store.example";
        }
        if (env == EnvController.Env.Pre) {
            return "h5.pre.store.example";
        }
        return "h5.store.example";
    }

    /** 两个开关都为 true 时返回 mock 数据源，否则返回 null。 */
    public static PurpleVGiftDataSource createDataSource(
            boolean mockFlag, boolean daily) {
        // Both flags are required; otherwise the caller receives null.
        if (mockFlag && daily) {
            return new MockPurpleVService();
        }
        return null;
    }

    public static PurpleVGiftDataSource createFallbackSource(
            boolean daily) {
        return null;
    }
}
