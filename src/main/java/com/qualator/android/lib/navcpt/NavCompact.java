package com.qualator.android.lib.navcpt;

import android.app.Application;

/**
 * 跳转兼容库。
 * <p/>
 * 对标注了 {@link NavAuth} 的页面，未登录时先中断跳转，登录成功后再继续执行该跳转。
 */
public class NavCompact {

    /**
     * Log tag shared with NavLifecycleCallbacks for its warnings.
     */
    public static final String TAG = "NavCompact";
    /**
     * 在使用该兼容库的跳转中，跳转的 RequestCode 放在 EXTRA_REQUEST_CODE 中
     */
    public static final String EXTRA_REQUEST_CODE = "NavCompact_RequestCode";

    /** The same extra under the name NavCompactCallbacks reads. */
    public static final String REQUEST_CODE_KEY = EXTRA_REQUEST_CODE;

    private static volatile NavLifecycleCallbacks lifecycleCallbacks;

    private NavCompact() {
    }

    /**
     * 安装跳转兼容器
     *
     * @param application {@link android.app.Application}
     * @param strategy    处理跳转策略
     * @return 是否安装成功
     */
    public static synchronized boolean install(Application application, NavStrategy strategy) {
        if (application == null) {
            return false;
        }
        //策略不能为null，null会自动转成默认策略
        if (strategy == null) {
            strategy = new DefaultNavStrategy();
        }
        // Each successful call registers a new callbacks object, and hasPendingNavigation only
        // asks the most recent one.
        lifecycleCallbacks = new NavLifecycleCallbacks(strategy);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        return true;
    }

    /**
     * 是否存在（尚未成功执行）需要兼容的跳转
     *
     * @return boolean
     */
    public static synchronized boolean hasPendingNavigation() {
        // Always false until install has succeeded once.
        return lifecycleCallbacks != null && lifecycleCallbacks.hasPending();
    }
}
