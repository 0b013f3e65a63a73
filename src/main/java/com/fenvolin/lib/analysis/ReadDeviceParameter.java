/*
 * Collects device and app resource readings from Linux proc files and Android system services:
 * whole-device and per-process CPU usage from two /proc/stat and /proc/<pid>/stat snapshots taken
 * 150 ms apart, load average, RAM totals and per-process memory, and storage sizes. The proc
 * readers go through readProcFile, which returns only the first line of a file, or null on error.
 * Total RAM is cached in a static field once a read succeeds, and total ROM is cached on the first
 * call. Incoming process maps are keyed by process name with pid values, and per-process results
 * are keyed by the same names.
 */
package com.fenvolin.lib.analysis;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.LoggerFactory;
import com.fenvolin.lib.analysis.state.CPUState;
import com.fenvolin.lib.analysis.state.MemoryState;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 读取设备的各项信息
 */

public class ReadDeviceParameter {

    private static String filePath = CommonUtil.constructFilePath("/cpu", ".txt");

    //缓存rom总大小
    private static String mRomTotal = null;
    //缓存Ram大小
    private static long mRamTotal = 0;

    /**
     * 获取cpu的信息，包括各个进程各线程的使用率，以及综合使用率等
     */
    public static CPUState readCpuState() {
        // Uses the name-to-pid map that CommonUtil.getAppProcess builds from the stored
        // application context.
        return readCpuState(CommonUtil.getAppProcess(AppContextHolder.appContext));
    }

    /**
     * 给定进程id数组，获取cpu的信息，包括各个进程各线程的使用率，以及综合使用率等
     */
    public static CPUState readCpuState(HashMap<String, Integer> processIdArray) {
        CPUState result = readCpuRate(processIdArray);
        // The load average is attached only when the rate reading succeeded; a null from
        // readCpuRate is passed straight through.
        if (result != null) {
            result.cpuLoad = readCpuLoad();
        }
        return result;
    }

    /**
     * 给定进程id数组，读取各个进程以及综合的CPU使用率
     */
    public static CPUState readCpuRate(HashMap<String, Integer> processIdArray) {
        // There are three outcomes. The filled object is returned on success. It is returned
        // without a rate when a total-CPU reading is zero or unchanged. The method returns null
        // for a null process map, a per-process sum above 1, or any thrown error.
        CPUState states = new CPUState();

        try {
            String cmdshell = "proc/stat";
            long appCPUStartTime;
            long[] cpu1;
            String load;
            HashMap<String, Long> appCpuTime1;
            HashMap<String, Long> appCpuTime2;
            // The system snapshot is read before the per-process snapshot, and the same order is
            // repeated after the pause, so both pairs span about the same window. The timestamps
            // taken around them are used only in the error event.
            String load1 = readProcFile(cmdshell, 1000);
            long startTime = System.currentTimeMillis();
            appCpuTime1 = getAppCpuTime(processIdArray);
            appCPUStartTime = System.currentTimeMillis();
            cpu1 = getTotalCpuAndIdleTime(load1);

            try {
                // The 150 ms pause is the sampling window; an interrupt only shortens it.
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long endTime = System.currentTimeMillis();
            load = readProcFile(cmdshell, 1000);
            long secondTimeStamp = System.currentTimeMillis();
            appCpuTime2 = getAppCpuTime(processIdArray);
            long[] cpu2 = getTotalCpuAndIdleTime(load);

            // Both values are deltas of cumulative ticks. For example, a total rising from 1000 to
            // 1200 with idle rising from 800 to 950 gives use 200, idle 150, and a rate of
            // (200-150)/200 = 0.25, stored as "0.250".
            float useTime = cpu2[0] - cpu1[0];
            if (useTime == 0 || cpu2[0] == 0 || cpu1[0] == 0) {
                return states;
            }
            float idleTime = cpu2[1] - cpu1[1];
            //百分比
            float cpuRate = (useTime - idleTime) / useTime;
            // The rate is clamped so that a negative value is reported as 0.
            if (cpuRate < 0) {
                cpuRate = 0;
            }
            states.cpuRate = String.format("%.3f", cpuRate);

            float totalAppUseTime = 0;
            if (appCpuTime1 != null && appCpuTime2 != null) {
                for (Map.Entry<String, Long> entry : appCpuTime2.entrySet()) {
                    float appUseTime = 0;
                    float appCpuRate = 0;
                    String processId = entry.getKey();
                    // A process absent from the first snapshot, such as one whose stat file could
                    // not be read then, counts its whole cumulative time.
                    if (appCpuTime1.containsKey(processId)) {
                        appUseTime = entry.getValue() - appCpuTime1.get(processId);
                    } else {
                        appUseTime = entry.getValue();
                    }
                    // Each share is the process tick delta over the delta of the aggregate cpu
                    // line, which covers all cores; 30 process ticks against 200 total ticks gives
                    // 0.150.
                    appCpuRate = appUseTime / useTime;
                    if (appCpuRate < 0) {
                        appCpuRate = 0;
                    }
                    totalAppUseTime += appCpuRate;
                    String appCpuRateStr = String.format("%.3f", appCpuRate);
                    states.appProcessCpuRateMap.put(processId, appCpuRateStr);
                }

                // 各进程使用率之和超过1时上报异常，并返回null
                if (totalAppUseTime > 1) {
                    Iterator<Map.Entry<String, Long>> iterator;
                    iterator = appCpuTime2.entrySet().iterator();
                    // One map is reused across processes. Process, process_time and totalAppUsage
                    // are overwritten on each pass, so each event carries the shared timestamps
                    // plus the current process values.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("point1", String.valueOf(startTime));
                    map.put("point2", String.valueOf(appCPUStartTime));
                    map.put("point3", String.valueOf(endTime));
                    map.put("point4", String.valueOf(secondTimeStamp));
                    map.put("totalCpuTime", String.valueOf(useTime));
                    while (iterator.hasNext()) {
                        Map.Entry<String, Long> entry = iterator.next();
                        String process = entry.getKey();
                        map.put("process", process);
                        if (appCpuTime1.containsKey(process)) {
                            CommonUtil.getDefaultLogger().d("process: " + entry.getKey() + "cpu timestamp : totalCpuTime=" + useTime + " appCpuTime=" + (entry.getValue() - appCpuTime1.get(entry.getKey())));
                            map.put("process_time", String.valueOf((entry.getValue() - appCpuTime1.get(process))));
                        } else {
                            map.put("process_time", String.valueOf(entry.getValue()));
                        }
                        map.put("totalAppUsage", String.valueOf(totalAppUseTime));
                        // One event is sent for each process in the second snapshot, then the
                        // method falls through to return null.
                        AnalysisAgent.sendCustomEvent(AppContextHolder.appContext, "wvlcltd6dzwzfhnfig", "cpu rate error: ", "110011", map);
                    }
                } else {
                    // Normal success path, with cpuRate and the per-process rates filled.
                    return states;
                }
            }
        } catch (Throwable e) {
            CommonUtil.getDefaultLogger().d("readCpuRate error: " + e);
            e.printStackTrace();
        }
        // Reached after a thrown error, a null per-process snapshot, or a per-process sum above 1.
        return null;
    }

    /**
     * 获取内存相关信息，包括总内存、可用内存。各进程的占用内存信息
     */
    public static MemoryState readMemoryState(Context context, HashMap<String, Integer> processIdArray) {
        MemoryState states = null;
        // Without a context or a pid map nothing can be queried, so null is returned rather than
        // an empty state.
        if (context == null || processIdArray == null) {
            CommonUtil.getDefaultLogger().d("memory:readMemoryState(..) context = null: " + (context == null) + "pidMap = null: " + (processIdArray == null) + ",return");
            return null;
        }

        states = new MemoryState();
        if (mRamTotal == 0) {
            mRamTotal = getRamTotalMemory();
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long availMem = getRamAvailMemory(am);

        try {

            //MB
            states.memTotal = mRamTotal / 1024;

            //MB
            states.memAvailable = availMem / 1024 / 1024;

            //计算各进程的内存占用信息
            Iterator<Map.Entry<String, Integer>> iterator = processIdArray.entrySet().iterator();

            // Querying one pid per call ties each returned MemoryInfo to the process name of the
            // current entry.
            int[] pids = new int[1];
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                CommonUtil.getDefaultLogger().d("memory: readMemoryState(..) entry.getValue() " + entry.getValue());
                pids[0] = entry.getValue();
                Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);

                Debug.MemoryInfo memoryInfo = memoryInfoArray[0];
                
                MemoryState.ProcessMemoryState processMemoryState = new MemoryState.ProcessMemoryState();
                // These Debug.MemoryInfo fields and total PSS are in kB, so dividing by 1024F
                // gives MB as floats.
                processMemoryState.appPrivateDalvik = memoryInfo.dalvikPrivateDirty / 1024F;
                processMemoryState.appPrivateNative = memoryInfo.nativePrivateDirty / 1024F;
                processMemoryState.appPrivateOther = memoryInfo.otherPrivateDirty / 1024F;
                processMemoryState.appSharedDalvik = memoryInfo.dalvikSharedDirty / 1024F;
                processMemoryState.appSharedNative = memoryInfo.nativeSharedDirty / 1024F;
                processMemoryState.appSharedOther = memoryInfo.otherSharedDirty / 1024F;
                processMemoryState.appUsedTotal = memoryInfo.getTotalPss() / 1024F;
                CommonUtil.getDefaultLogger().d("memory: readMemoryState(..) processName memoryInfo.getTotalPss()= " + memoryInfo.getTotalPss());
                states.mProcessStateMap.put(entry.getKey(), processMemoryState);
            }
        } catch (Exception e) {
            // An error ends the loop but keeps the entries already added, so the returned state
            // may cover only some processes.
            CommonUtil.getDefaultLogger().d("readMemoryState error: " + e);
            e.printStackTrace();
        }


        //内存
        int[] pids = new int[processIdArray.size()];
        // This second query asks for every pid in one call and only logs each total PSS; its
        // results are not stored in the returned state.
        Iterator<Integer> iterator = processIdArray.values().iterator();
        int index = 0;
        while (iterator.hasNext()) {
            pids[index] = iterator.next();
            index++;
        }
        Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);
        for (Debug.MemoryInfo memoryInfo : memoryInfoArray) {
            CommonUtil.getDefaultLogger().d("memory: readMemoryState(..) appUsedTotal " + memoryInfo.getTotalPss());
        }
        return states;
    }

    /**
     * 获取可用的内存（当前） 单位b
     */
    public static long getRamAvailMemory(ActivityManager am) {
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        // Adds the low-memory threshold to the reported available memory; both are in bytes.
        return outInfo.availMem + outInfo.threshold;
    }

    /**
     * 获取可用的内存（当前）
     */
    public static long getRamAvailMemory() {
        // Without a stored application context no ActivityManager can be obtained, so 0 is
        // returned.
        if (AppContextHolder.appContext == null) {
            return 0L;
        }
        return getRamAvailMemory((ActivityManager) AppContextHolder.appContext.getSystemService(Context.ACTIVITY_SERVICE));
    }

    /**
     * 从文件获取手机总内存  单位KB
     */
    public static long getRamTotalMemory() {
        // Zero means either not yet read or a failed read, so a failure is retried on the next
        // call.
        if (mRamTotal == 0) {
            int totalMemorySize = 0;
            //读取/proc/meminfo文件的
            //第一行是MemTotal:               xxxx kB(表示系统物理内存大小)
            try {
                String line = readProcFile("/proc/meminfo", 8 * 1024);
                // The first meminfo line, such as "MemTotal:  3882456 kB", splits on whitespace
                // into the label, the number and the unit, so index 1 holds the kB value.
                String[] split = line.split("\\s+");
                totalMemorySize = Integer.valueOf(split[1]);
            } catch (Exception e) {
            }
            mRamTotal = totalMemorySize;
        }
        return mRamTotal;
    }


    /**
     * 手机sd 规则： mount下的现有卡的可用空间，单位B
     */
    public static String getSDAvailableMemory() {
        String mem = "0";
        // Returns "0" when external storage is not mounted; otherwise available blocks times block
        // size in bytes, e.g. 1000 blocks of 4096 bytes give "4096000".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();  // 一个扇区的大小
            long totalSize = statFs.getAvailableBlocks() * blockSize;  // 可用的字节
            mem = String.valueOf(totalSize);
        }
        return mem;
    }


    /**
     * 获取手机SD总大小
     */
    public static String getSDTotalSize() {
        String totalSize = "0";
        // Returns "0" when not mounted; otherwise the total block count times block size, in
        // bytes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();//一个逻辑块的大小
            long count = statFs.getBlockCount();
            long size = count * blockSize;
            totalSize = String.valueOf(size);
        }
        return totalSize;
    }

    /**
     * 获取手机ROM可用大小。（返回byte字符串）
     */
    public static String getRomAvailableSize() {
        // Measures external storage when it is mounted and otherwise the data partition.
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs statFs = new StatFs(root.getPath());
        //一个系统磁盘block大小
        long blockSize = statFs.getBlockSize();
        //可用的block可用数量
        long allAvailableBlocks = statFs.getAvailableBlocks();
        long size = allAvailableBlocks * blockSize;
        return String.valueOf(size);
    }

    /**
     * 获取手机ROM总大小。（返回byte字符串）
     */
    public static String getRomTotalSize() {

        // Computed on the first call only; later calls return the cached string even if the mount
        // state has changed.
        if (mRomTotal == null) {
            File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
            StatFs statFs = new StatFs(root.getPath());
            //一个系统磁盘block大小
            long blockSize = statFs.getBlockSize();
            //总的block数量
            long allCountOfBlocks = statFs.getBlockCount();

            long size = allCountOfBlocks * blockSize;
            mRomTotal = String.valueOf(size);
        }

        return mRomTotal;
    }


    /**
     * 获取当前的cpu使用率
     */
    public static float getCpuRate() {
        //第一次总的cpu快照值和空闲cpu的快照值
        long[] appCpuTime1 = getTotalCpuAndIdleTime();
        try {
            Thread.sleep(150);
        } catch (Exception e) {
        }

        //再次拿一次快照值
        long[] appCpuTime2 = getTotalCpuAndIdleTime();
        // A null snapshot means /proc/stat could not be read, so the rate is reported as 0.
        if (appCpuTime1 == null || appCpuTime2 == null) {
            return 0;
        }

        float allTime = appCpuTime2[0] - appCpuTime1[0];
        // Returning 0 when no ticks elapsed avoids dividing by zero.
        if (allTime == 0) {
            return 0;
        }
        float idleTime = appCpuTime2[1] - appCpuTime1[1];
        //cpu百分比
        return (allTime - idleTime) / allTime;
    }

    /**
     * 解析/proc/stat的cpu行，返回总的cpu时间和空闲cpu时间
     */
    private static long[] getTotalCpuAndIdleTime(String line) {
        // The array stays {0, 0} for an empty or null line, which readCpuRate treats as a failed
        // reading.
        long[] cpuStatic = {0, 0};
        String[] cpuInfos;
        if (!TextUtils.isEmpty(line)) {
            // The aggregate line "cpu  100 0 50 800 10 5 5 0" splits into "cpu" followed by the
            // counters, so indexes 1 to 7 are user, nice, system, idle, iowait, irq and softirq.
            // With those numbers the total is 970 and idle is 800.
            cpuInfos = line.split(" +");
            LoggerFactory.getDefaultLogger().d("cpu info : " + cpuInfos.toString());
            cpuStatic[0] = Long.parseLong(cpuInfos[1]) + Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                    + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[7]);
            // Only the idle counter counts as idle; iowait is counted as busy time.
            cpuStatic[1] = Long.parseLong(cpuInfos[4]);
        }

        return cpuStatic;
    }

    /**
     * 获取总的cpu快照值和空闲cpu的快照值
     */
    private static long[] getTotalCpuAndIdleTime() {

        // A read error leaves this null, unlike the {0, 0} returned for an empty line.
        long[] returnTimeValue = null;
        try {

            // Only the first line is read, which is the aggregate cpu line.
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = br.readLine();

            br.close();
            returnTimeValue = getTotalCpuAndIdleTime(load);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnTimeValue;
    }


    /**
     * Returns cumulative CPU ticks per process name for the app's own processes.
     */
    public static HashMap<String, Long> getAppCpuTime() {
        return getAppCpuTime(CommonUtil.getAppProcess(AppContextHolder.appContext));
    }

    private static HashMap<String, Long> getAppCpuTime(HashMap<String, Integer> targetProcessIdArray) {
        // A null map yields null, which makes readCpuRate skip per-process rates and return null.
        if (targetProcessIdArray == null) {
            return null;
        }

        HashMap<String, Long> pidsCpuTime = new HashMap<String, Long>();
        //读取/proc/pid/stat，第14~17项分别为utime、stime、cutime、cstime

        try {
            for (Iterator<Map.Entry<String, Integer>> iterator = targetProcessIdArray.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Integer> entry = iterator.next();
                String processId = entry.getValue() + "";
                String cpuTimeLine;
                String[] cpuTimeStrs;
                String cmdshell = "/proc/" + processId + "/stat";
                cpuTimeLine = readProcFile(cmdshell, 1000);
                if (!TextUtils.isEmpty(cpuTimeLine)) {
                    CommonUtil.getDefaultLogger().d("AppCpuTime processName=" + entry.getKey() + "  stat:" + cpuTimeLine);
                    // Indexes 13 to 16 of the space-split line are fields 14 to 17: utime, stime,
                    // cutime and cstime. Values 40, 10, 0 and 0 sum to 50 ticks.
                    cpuTimeStrs = cpuTimeLine.split(" ");
                    long cpuTime = Long.parseLong(cpuTimeStrs[13])
                            + Long.parseLong(cpuTimeStrs[14]) + Long.parseLong(cpuTimeStrs[15])
                            + Long.parseLong(cpuTimeStrs[16]);
                    // Results are keyed by process name, not pid; a process whose stat line is
                    // empty or unreadable is left out.
                    pidsCpuTime.put(entry.getKey(), cpuTime);
                }
            }
        } catch (Exception e) {
            // A parse error ends the loop, so the map returned may hold only the processes read
            // before it.
            CommonUtil.getDefaultLogger().d("getAppCpuTime error" + e);
        }

        return pidsCpuTime;
    }


    /**
     * get cpu产商信息
     */
    public static String getCpuName() {
        String cmdshell = "/proc/cpuinfo";
        try {
            String cpuinfo = readProcFile(cmdshell, 1000);

            if (!TextUtils.isEmpty(cpuinfo)) {
                // Splits the first cpuinfo line "name : value" at the first colon and returns the
                // value. A line without a colon throws, which is caught, and null is returned.
                return cpuinfo.split(":\\s+", 2)[1];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 读取CPU实时负载信息
     */
    public static String readCpuLoad() {
        String loads = "0";
        try {
            String cmdshell = "/proc/loadavg";
            String load = readProcFile(cmdshell, 50);

            if (!TextUtils.isEmpty(load)) {
                // The first field of a line like "1.25 0.98 0.80 2/512 12345" is the one-minute
                // load average, here "1.25".
                loads = load.split("\\s+")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays "0" when the file is empty or unreadable.
        return loads;
    }

    /**
     * Returns only the first line of the file, or null when it is missing, empty or unreadable;
     * both readers are closed in finally whatever happens.
     */
    private static String readProcFile(String path, int bufferSize) {
        String line = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(path);
            bufferedReader = new BufferedReader(fileReader, bufferSize);
            line = bufferedReader.readLine();
        } catch (FileNotFoundException e) {
            CommonUtil.getDefaultLogger().e("readProcFile FileNotFoundException " + e);
        } catch (Exception e) {
            CommonUtil.getDefaultLogger().e("readProcFile Exception " + e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    CommonUtil.getDefaultLogger().e("readProcFile fileReader.close() error" + e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    CommonUtil.getDefaultLogger().e("readProcFile bufferedReader.close() error" + e);
                }
            }
        }

        return line;
    }
}
