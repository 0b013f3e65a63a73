// Stand-in for the Weex engine (com.taobao.weex), which can't run here: whether box shadows are drawn.
package com.taobao.weex.utils;

public class BoxShadowUtil {
    private static volatile boolean enabled = true;

    public static void setBoxShadowEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isBoxShadowEnabled() {
        return enabled;
    }
}
