package com.jalnelix.android.lib.protocol.thor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fenvolin.qualator.buyer.proxy.BuyerProxy;

import java.util.List;

/**
 * 包管理工具类 - 基于 BuyerProxy.getInstalledPackages()
 */
public class PackageUtil {


    /**
     * 获取所有已安装的应用信息列表
     * <p>
     * 基于 BuyerProxy.getInstalledPackages() 实现。
     *
     * @param context Context
     * @return 已安装应用列表
     */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        // flags=0 表示使用默认 flags
        return BuyerProxy.getInstalledPackages(context.getPackageManager(), 0);
    }

    /**
     * Returns false for every context and package name; neither argument is read.
     */
    public static boolean isInstalled(Context ctx, String packageName) {
        return false;
    }
}
