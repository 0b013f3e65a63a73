package com.qualator.framework.patch;

import android.content.Context;

import com.qualator.framework.monitor.MonitorLog;

import java.io.File;

import dalvik.system.DexFile;

/**
 * 热补丁的预优化：把补丁 dex 先优化好，成功后补丁在下次启动时由 PatchManager 加载。
 */
public final class PatchUpdateHelper {
    /** 有补丁等待下次启动生效，应用退到后台时退出进程 */
    public static volatile boolean mShouldDeploy;

    private PatchUpdateHelper() {
    }

    public static boolean makePatch(Context context, PatchManager.PatchInfo patchInfo) {
        File patchFile = new File(PatchUtil.getPatchFilePath(context, patchInfo));
        if (!patchFile.exists()) {
            MonitorLog.logPatchError("patch file not exist:" + patchFile);
            return false;
        }
        File optDir = new File(PatchUtil.getOptDir(context, patchInfo));
        if (!optDir.exists() && !optDir.mkdirs()) {
            MonitorLog.logPatchError("can't create opt dir:" + optDir);
            return false;
        }
        // 与 MultiDex.installArchiveDexs 加载时 opt 目录下的产物同名：补丁文件名的扩展名换成 ".dex"
        String name = patchFile.getName();
        int lastDot = name.lastIndexOf('.');
        File output = new File(optDir, (lastDot < 0 ? name : name.substring(0, lastDot)) + ".dex");
        try {
            DexFile.loadDex(patchFile.getAbsolutePath(), output.getAbsolutePath(), 0).close();
            return true;
        } catch (Throwable e) {
            output.delete();
            MonitorLog.logPatchError("dexopt patch error:" + e.getMessage());
            return false;
        }
    }
}
