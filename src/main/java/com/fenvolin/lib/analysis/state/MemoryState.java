/*
 * Captures device total and available memory in kb plus a map of per-process memory breakdowns
 * keyed by process name. toString prints the device figures, then one line per process, then an
 * apptotal that sums the six shared and private components across all processes.
 */
package com.fenvolin.lib.analysis.state;

import java.util.HashMap;
import java.util.Map;

public class MemoryState extends AbsState{
    public float memTotal; //手机总内存, 单位kb
    public float memAvailable; //手机可用内存，单位kb
    public HashMap<String, ProcessMemoryState> mProcessStateMap = new HashMap<>();//app非系统内存,单位kb

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("memTotal=").append(memTotal).append(" memAvailable=").append(memAvailable);
        // apptotal is rebuilt from the six components rather than from appUsedTotal, so it can
        // differ from the sum of appUsedTotal values. Example: one process with private dalvik 10,
        // native 20, other 5 and shared 1, 2, 3 gives apptotal=41.0.
        float apptotal = 0;
        if (mProcessStateMap != null){
            for (Map.Entry<String, ProcessMemoryState> entry : mProcessStateMap.entrySet()) {
                apptotal += entry.getValue().appPrivateDalvik + entry.getValue().appPrivateNative + entry.getValue().appPrivateOther
                        + entry.getValue().appSharedNative + entry.getValue().appSharedOther + entry.getValue().appSharedDalvik;
                stringBuilder.append(" processName=" + entry.getKey()).
                        append(" appUsedTotal=").append(entry.getValue().appUsedTotal).
                        append(" appSharedNative=").append(entry.getValue().appSharedNative).
                        append(" appSharedOther=").append(entry.getValue().appSharedOther).
                        append(" appPrivateNative=").append(entry.getValue().appPrivateNative).
                        append(" appSharedDalvik=").append(entry.getValue().appSharedDalvik).
                        append(" appPrivateOther=").append(entry.getValue().appPrivateOther).
                        append(" appPrivateDalvik=").append(entry.getValue().appPrivateDalvik).append("\n");
            }
        }
        stringBuilder.append("apptotal=" + (apptotal));
        return stringBuilder.toString();
    }

    /**
     * Fields default to 0, so a component that is never filled adds nothing to apptotal.
     */
    public static class ProcessMemoryState{
        public float appUsedTotal; //单个app进程所占内存,单位kb
        public float appSharedNative;
        public float appSharedOther;
        public float appPrivateNative;
        public float appSharedDalvik;
        public float appPrivateOther;
        public float appPrivateDalvik;
    }
}
