package com.qualator.tinker.update;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

/**
 * The memory this process uses, for the patch logs and reports.
 */
public class MemoryMonitor {
    private final Context context;

    public MemoryMonitor(Context context) {
        this.context = context;
    }

    /**
     * The process's total PSS in KB; 0 when it can't be read.
     */
    public int getUsedMemory() {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] infos = manager.getProcessMemoryInfo(new int[]{Process.myPid()});
            if (infos != null && infos.length > 0 && infos[0] != null) {
                return infos[0].getTotalPss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }
}
