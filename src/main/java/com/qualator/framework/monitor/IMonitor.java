package com.qualator.framework.monitor;

import android.content.Intent;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.bundle.PluginInfo;

/**
 * 外部可实现此接口，对bundle安装进行监控
 * 目前只提供了埋点的接口，需要外部实现相关打点
 */
@Export
public interface IMonitor {

    /**
     * Tells trackLowSpace which resource ran short; size is the free amount left.
     */
    @Export
    public enum SpaceType {
        // 磁盘空间不足
        DISK,
        // 内存空间不足
        MEMORY
    }

    /**
     * Cause passed to trackVerifyFail: SIGN for a failed signature check, DEPENDENCIES for unmet
     * dependencies.
     */
    @Export
    public enum VerifyErrorType {
        // 签名验证不通过
        SIGN,
        // 依赖不满足
        DEPENDENCIES

    }

    /**
     * Bundle load duration; this interface fixes no unit.
     */
    void trackBundleLoadTime(long time);

    /**
     * 等待操作统计
     *
     * @param reason     操作等待的原因（等待安装、加载等）
     * @param time       等待时间
     * @param pluginInfo 等待的Bundle信息
     */
    void trackWaitTime(String reason, long time, PluginInfo pluginInfo);

    /**
     * Catch-all for errors that carry no bundle info and fit no other callback.
     */
    void trackOtherError(String errorInfo);

    /**
     * 可用空间不足
     *
     * @param spaceType 内存OR磁盘
     * @param size      可用空间大小
     */
    void trackLowSpace(SpaceType spaceType, int size);

    /**
     * bundle安装失败统计
     *
     * @param errorInfo  安装失败的堆栈或者错误信息
     * @param pluginInfo Bundle信息
     */
    void trackBundleInstallFail(String errorInfo, PluginInfo pluginInfo);

    /**
     * dex优化失败
     *
     * @param errorInfo  错误信息
     * @param pluginInfo Bundle信息
     */
    void trackDexOptError(String errorInfo, PluginInfo pluginInfo);

    /**
     * Hook失败
     *
     * @param errorInfo 错误信息
     */
    void trackHookFail(String errorInfo);

    /**
     * 动态遍历失败
     *
     * @param errorInfo 错误信息
     */
    void trackTraverseError(String errorInfo);



    /**
     * Bundle验证失败
     *  @param verifyErrorTypeSign 签名校验不通过或者依赖不满足
     * @param pluginInfo bundle信息
     */
    void trackVerifyFail(VerifyErrorType verifyErrorTypeSign, PluginInfo pluginInfo);

    /**
     * 文件操作失败
     * @param errorInfo 错误信息
     */
    void trackFileOperaFail(String errorInfo,Exception e);

    /**
     * 文件解析失败
     */
    void trackParsePackageFail(PluginInfo pluginInfo);

    /**
     * bundle升级失败
     * @param oName 老Bundle名
     * @param nVersion 新Bundle版本
     */
    void trackUpgradeFail(String oName, String nVersion);

    /**
     * 热补丁安装失败
     * @param errorInfo 错误信息
     */
    void trackInstallPatchFail(String errorInfo);

    /**
     * Class加载失败
     * @param errorInfo 错误信息
     */
    void trackClassNotFoundError(String errorInfo);

    /**
     * 资源加载失败
     * @param id  资源ID
     */
    void trackResourceNotFoundError(int id);

    /**
     * 虚拟service调用失败
     */
    void trackServiceError(String errorInfo);

    /**
     * 启动虚拟Activity
     */
    void trackStartStubActivity(Intent intent);

    /**
     * 上报sdk的错误信息
     */
    void reportError(String errorStr);

    /**
     * 上报sdk异常信息
     */
    void reportException(String key, Throwable t);
}
