package com.qualator.framework.bundle;

import com.qualator.framework.annotation.Export;

/**
 * 插件 Application 接收的插件生命周期。
 */
@Export
public interface IBundleCallback {
    void onCreate(Bundle bundle);

    void onUpgrade(Bundle bundle);

    void onDestroy(Bundle bundle);
}
