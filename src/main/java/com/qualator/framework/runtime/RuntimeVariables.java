package com.qualator.framework.runtime;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qualator.framework.install.HostRuntimeArgs;

/**
 * 打包时写入宿主清单 &lt;application&gt; meta-data 的插件属性（如 sPlatformType）。
 */
public final class RuntimeVariables {

    private RuntimeVariables() {
    }

    /**
     * 没有该属性或读取失败时返回 null。
     */
    public static Object getBundleProperty(String key) {
        if (HostRuntimeArgs.mApplication == null) {
            return null;
        }
        try {
            ApplicationInfo info = HostRuntimeArgs.mApplication.getPackageManager().getApplicationInfo(
                    HostRuntimeArgs.mApplication.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (Exception e) {
            return null;
        }
    }
}
