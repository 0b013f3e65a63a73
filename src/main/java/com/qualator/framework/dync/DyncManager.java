package com.qualator.framework.dync;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

/**
 * 热补丁（Tinker）进程的判断，交给 Tinker 自己的进程工具。
 */
public final class DyncManager {

    private DyncManager() {
    }

    /** 当前是否为 Tinker 合成补丁的进程 */
    public static boolean isPatchProcess(Context context) {
        return context != null && ShareTinkerInternals.isInPatchProcess(context);
    }

    /** Tinker 合成补丁的服务是否在运行 */
    public static boolean isTinkerPatchServiceRunning(Context context) {
        return context != null && TinkerServiceInternals.isTinkerPatchServiceRunning(context);
    }
}
