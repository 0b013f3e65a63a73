package com.qualator.lib.webview.cookie;

/**
 * Switches how cookie writes reach the shared cookie store: hooked, each write is flushed at
 * once so the X5 and system web views see it at the next request; unhooked, at the next sync.
 */
public class WDWebViewHook {
    private static boolean sHooked = true;

    public static void hookCookieManager(boolean hook) {
        sHooked = hook;
        WDCookieManager.getInstance().setFlushEachWrite(hook);
    }

    public static boolean isHooked() {
        return sHooked;
    }
}
