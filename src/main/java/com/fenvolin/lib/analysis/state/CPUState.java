/*
 * Holds one CPU sample: an overall rate, the system load and a per-process rate map, all as
 * strings, which toString joins into one space-separated line.
 */
package com.fenvolin.lib.analysis.state;

import java.util.HashMap;
import java.util.Map;

public class CPUState extends AbsState {
    public String cpuRate;//所有进程cpu占用率
    public String cpuLoad;//系统负载
    public HashMap<String, String> appProcessCpuRateMap = new HashMap<>();//多个进程的Cpu信息

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cpuRate=").append(cpuRate).append(" cpuLoad=").append(cpuLoad);
        if (appProcessCpuRateMap != null){
            for (Map.Entry<String, String> entry : appProcessCpuRateMap.entrySet()) {
                // Each process adds its own name and rate pair, and HashMap iteration order is
                // unspecified, so process order in the output can vary.
                stringBuilder.append(" processName=" + entry.getKey()).append(" appCpuRate=").append(entry.getValue());
            }
        }

        return stringBuilder.toString();
    }
}
