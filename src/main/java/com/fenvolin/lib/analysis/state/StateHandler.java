/*
 * Turns sampled performance states (HTTP requests, CPU, memory, method timing, page stages, frame
 * rate, launch, battery and page traffic) into string-keyed maps and hands them to AnalysisAgent
 * for upload. Each handler looks up a StatsConfig by its type code and goes on only when that
 * config exists and is open. It then picks a report policy through getReportPolicy, builds one map
 * per state or per process entry, and sends a single map, a list of maps, or a batch of UserLog
 * records. The class keeps no state of its own but reads the static state of
 * StatisticsConfigManager and AppContextHolder. In auto-test mode policy 0 is used, and the app's
 * own CPU and memory entries are also sent one by one.
 */
package com.fenvolin.lib.analysis.state;

import android.text.TextUtils;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.lib.analysis.StatisticsConfigManager;
import com.fenvolin.lib.analysis.StatsConfig;
import com.fenvolin.lib.analysis.UserLog;
import com.fenvolin.lib.analysis.instrumentation.net.NetworkTraffic;
import com.fenvolin.lib.analysis.log.LoggerFactory;
import com.fenvolin.lib.analysis.reportbody.ApmReportBody;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StateHandler {

    /**
     * Each code is used twice: as the key for the StatsConfig lookup and as the type passed to
     * sendApm or ApmReportBody. A handler must use the same constant in both places, or its switch
     * and its reports would refer to different types.
     */
    private static final String APM_NETWORK = "4100";
    private static final String APM_CPU = "4101";
    private static final String APM_MEMORY = "4102";
    private static final String APM_METHOD = "4103";
    private static final String APM_TRAFFIC = "4104";
    private static final String APM_LAUNCH = "4105";
    private static final String APM_PAGE = "4106";
    private static final String APM_FPS = "4107";
    private static final String APM_ELECTRICITY = "4108";

    /**
     * A null state does nothing. The byte counts reach NetworkTraffic before the config check, so
     * they are recorded even when HTTP reporting is switched off. Only the upload itself depends
     * on the config.
     */
    public static void handleState(HttpState state) {
        if (state != null) {
            LoggerFactory.getDefaultLogger().d("Network Tag: " + state.toString());
            StatsConfig config = StatisticsConfigManager.getStatsConfig(APM_NETWORK);
            NetworkTraffic.setSendBytes(state.getSentLength());
            NetworkTraffic.setReceiveBytes(state.getReceivedLength());
            if (config != null) {
                LoggerFactory.getDefaultLogger().d("APM_SAMPLE: http switch : " + config.isOpen);
            }
            if (config != null && config.isOpen) {
                //rule 1:open == true
                int policy = getReportPolicy(config);

                Map<String, String> network = new HashMap<>();
                network.put("url", state.getUrl());
                network.put("code", String.valueOf(state.getStatusCode()));
                network.put("desc", state.getStatusDesc());
                network.put("net_type", AnalysisCommonHeader.getNetworkType(AppContextHolder.context));
                // Durations are split at the connect point. For example, start 1000, connected
                // 1150 and finish 1400 give connect_time 150 and response_time 250, in whatever
                // unit the state's times use.
                network.put("connect_time", String.valueOf(state.getConnectedTime() - state.getStartTime()));
                network.put("response_time", String.valueOf(state.getFinishTime() - state.getConnectedTime()));
                network.put("request_data", String.valueOf(state.getSentLength()));
                network.put("receive_data", String.valueOf(state.getReceivedLength()));
                network.put("net_provider", CommonUtil.getOperatorName(AppContextHolder.context));
                // The timestamp comes from the state when it was captured, not from the moment of
                // sending, so delayed reports keep their original time.
                network.put("timestamp", String.valueOf(state.timestamp));
                CommonUtil.getDefaultLogger().d("http state : " + state.toString());

                AnalysisAgent.sendApm(AppContextHolder.getContext(), APM_NETWORK, policy, network);
            }
        }
    }

    /**
     * Builds one map per entry of appProcessCpuRateMap, keyed by process name. The device-wide
     * cpuLoad and cpuRate are copied into every entry, and "page" is added only when non-empty. If
     * the process map is empty, the loop adds nothing and an empty list is still passed to
     * sendApm.
     */
    public static void handleState(String page, CPUState state) {
        if (state == null) {
            CommonUtil.getDefaultLogger().d("APM_SAMPLE cpu: StateHandler.handleState(..) cpuState = null, return");
            return;
        }

        CommonUtil.getDefaultLogger().d("APM_SAMPLE cpu: handleState(..) cpuState state : " + state.toString());
        StatsConfig config = StatisticsConfigManager.getStatsConfig(APM_CPU);
        if (config != null && config.isOpen) {
            int policy = getReportPolicy(config);

            ArrayList<Map<String, String>> CPUs = new ArrayList<>();
            for (Map.Entry<String, String> entry : state.appProcessCpuRateMap.entrySet()) {
                Map<String, String> CPU = new HashMap<>();
                if (!TextUtils.isEmpty(page)) {
                    CPU.put("page", page);
                }
                CPU.put("cpu_load", state.cpuLoad);
                CPU.put("usage", entry.getValue());
                CPU.put("total_usage", state.cpuRate);
                CPU.put("process", entry.getKey());
                CPU.put("timestamp", String.valueOf(state.timestamp));
                CPUs.add(CPU);
                // in auto-test mode the app's own process entry is also sent on its own right away
                if (isNeedUploadForAutoTest() && entry.getKey().equals(AppContextHolder.context.getPackageName())) {
                    AnalysisAgent.sendApm(AppContextHolder.getContext(), APM_CPU, 0, CPU);
                }
            }
            AnalysisAgent.sendApm(AppContextHolder.getContext(), APM_CPU, policy, CPUs);
        }
    }

    /**
     * Returns true only when all three hold: a context is present,
     * StatisticsConfigManager.isTestForbidden is false, and the manifest meta-data IS_AUTO_TEST
     * reads as exactly 1. Any other value, such as 0 or 2, means normal reporting.
     */
    private static boolean isNeedUploadForAutoTest() {
        if (AppContextHolder.context != null && !StatisticsConfigManager.isTestForbidden && CommonUtil.getMetaIntData(AppContextHolder.context, "IS_AUTO_TEST") == 1) {
            return true;
        }

        return false;
    }

    /**
     * Passing a null page means the CPU maps carry no "page" key at all, rather than an empty one.
     */
    public static void handleState(CPUState state) {
        handleState(null, state);
    }

    /**
     * Unlike the CPU handler, this one returns before sending anything when the state is null,
     * when its process map is null or empty, or when there is no config. So an empty upload never
     * happens here.
     */
    public static void handleState(String page, MemoryState state) {
        if (state == null) {
            CommonUtil.getDefaultLogger().d("APM_SAMPLE memory: StateHandler.handleState(..) memoryState = null,return");
            return;
        }
        if (state.mProcessStateMap == null || state.mProcessStateMap.size() == 0) {
            CommonUtil.getDefaultLogger().d("APM_SAMPLE memory: memoryState.mProcessStateMap = null || memoryState.mProcessStateMap.size() == 0");
            return;
        }
        CommonUtil.getDefaultLogger().d("APM_SAMPLE memory: StateHandler.handleState(..) memoryState state : " + state.toString());
        StatsConfig config = StatisticsConfigManager.getStatsConfig(APM_MEMORY);
        if (config == null) {
            CommonUtil.getDefaultLogger().d("APM_SAMPLE memory: StateHandler config = null,return");
            return;
        }
        if (config != null && config.isOpen) {
            int policy = getReportPolicy(config);
            ArrayList<Map<String, String>> memories = new ArrayList<>();
            for (Map.Entry<String, MemoryState.ProcessMemoryState> entry : state.mProcessStateMap.entrySet()) {
                Map<String, String> memory = new HashMap<>();
                if (!TextUtils.isEmpty(page)) {
                    memory.put("page", page);
                }
                CommonUtil.getDefaultLogger().d("APM_SAMPLE memory: entry ");
                memory.put("process", entry.getKey());
                // memAvailable and memTotal describe the whole device and are repeated in each
                // per-process map. The remaining fields come from that process's
                // ProcessMemoryState, and all of them are formatted to two decimals by
                // floatFormat.
                memory.put("available", floatFormat(state.memAvailable));
                memory.put("total", floatFormat(state.memTotal));
                memory.put("pss", floatFormat(entry.getValue().appUsedTotal));
                memory.put("shared_other", floatFormat(entry.getValue().appSharedOther));
                memory.put("shared_native", floatFormat(entry.getValue().appSharedNative));
                memory.put("shared_dalvik", floatFormat(entry.getValue().appSharedDalvik));
                memory.put("private_other", floatFormat(entry.getValue().appPrivateOther));
                memory.put("private_native", floatFormat(entry.getValue().appPrivateNative));
                memory.put("private_dalvik", floatFormat(entry.getValue().appPrivateDalvik));
                memory.put("timestamp", String.valueOf(state.timestamp));

                CommonUtil.getDefaultLogger().d("APM_SAMPLE memory: StateHandler" +
                        " shared_native" + memory.get("shared_native") + " available " + memory.get("available") +
                        " total " + memory.get("total") +
                        " shared_dalvik " + memory.get("shared_dalvik") +
                        " shared_native " + memory.get("shared_native") +
                        " shared_other " + memory.get("shared_other") +
                        " private_other " + memory.get("private_other") +
                        " private_native " + memory.get("private_native") +
                        " private_dalvik " + memory.get("private_dalvik")
                );

                memories.add(memory);

                // in auto-test mode the app's own process entry is also sent on its own right away
                if (isNeedUploadForAutoTest() && entry.getKey().equals(AppContextHolder.context.getPackageName())) {
                    AnalysisAgent.sendApm(AppContextHolder.getContext(), APM_MEMORY, 0, memory);
                }
            }
            AnalysisAgent.sendApm(AppContextHolder.getContext(), APM_MEMORY, policy, memories);
        } else {
            CommonUtil.getDefaultLogger().d("APM_SAMPLE memory: config.isOpen = false");
        }
    }

    public static void handleState(MemoryState state) {
        handleState(null, state);
    }

    /**
     * A null message is ignored. The reported name joins class and method with '#', so class
     * "Main" and method "onCreate" become "Main#onCreate". The time is passed through as the
     * string the message already holds.
     */
    public static void handleState(MethodMsg methodMsg) {
        if (methodMsg != null) {
            CommonUtil.getDefaultLogger().d("methodMsg state : " + methodMsg.toString());
            StatsConfig config = StatisticsConfigManager.getStatsConfig(APM_METHOD);
            if (config != null && config.isOpen) {
                int policy = getReportPolicy(config);

                Map<String, String> method = new HashMap<>();
                method.put("name", methodMsg.className + "#" + methodMsg.methodName);
                method.put("time", methodMsg.executionTime);
                method.put("timestamp", String.valueOf(methodMsg.timestamp));

                AnalysisAgent.sendApm(AppContextHolder.getContext(), APM_METHOD, policy, method);
            }
        }
    }

    /**
     * The state is dereferenced for logging before the config is read, so callers must pass a
     * non-null state. An empty or null net_type is reported as "unknown".
     */
    public static void handleState(PageState state, String page) {
        CommonUtil.getDefaultLogger().d("page state: " + state.toString());
        StatsConfig config = StatisticsConfigManager.getStatsConfig(APM_PAGE);
        if (config != null && config.isOpen) {

            int policy = getReportPolicy(config);

            Map<String, String> pageMap = new HashMap<>();
            pageMap.put("start_time", String.valueOf(state.start));
            pageMap.put("end_time", String.valueOf(state.end));
            pageMap.put("stage", String.valueOf(state.stage));
            pageMap.put("net_type", TextUtils.isEmpty(state.net_type) ? "unknown" : state.net_type);
            pageMap.put("page", page);
            pageMap.put("timestamp", String.valueOf(state.timestamp));

            AnalysisAgent.sendApm(AppContextHolder.getContext(), APM_PAGE, policy, pageMap);
        }
    }

    /**
     * Same fields as the single-state handler, but one map per element, all sent in a single
     * sendApm call. Every map gets the same page argument, whatever page each state was recorded
     * on. The list must be non-null because it is logged first.
     */
    public static void handleState(ArrayList<PageState> pageStates, String page) {
        CommonUtil.getDefaultLogger().d("page state: " + pageStates.toString());
        StatsConfig config = StatisticsConfigManager.getStatsConfig(APM_PAGE);
        if (config != null && config.isOpen) {

            int policy = getReportPolicy(config);

            ArrayList<Map<String, String>> pageList = new ArrayList<>();
            for (PageState state : pageStates) {
                Map<String, String> pageMap = new HashMap<>();
                pageMap.put("start_time", String.valueOf(state.start));
                pageMap.put("end_time", String.valueOf(state.end));
                pageMap.put("stage", String.valueOf(state.stage));
                pageMap.put("net_type", TextUtils.isEmpty(state.net_type) ? "unknown" : state.net_type);
                pageMap.put("page", page);
                pageMap.put("timestamp", String.valueOf(state.timestamp));
                pageList.add(pageMap);
            }
            AnalysisAgent.sendApm(AppContextHolder.getContext(), APM_PAGE, policy, pageList);
        }
    }

    /**
     * This handler is the only one that first requires an app key and an open report switch in
     * StatisticsConfigManager. It returns silently when either is missing.
     */
    public static void handleState(List<FpsState> fpsStates) {
        if (AppContextHolder.getAppKey() == null || !StatisticsConfigManager.isReportSwitchOpen()) {
            return;
        }
        StatsConfig config = StatisticsConfigManager.getStatsConfig(APM_FPS);
        if (config != null && config.isOpen) {

            int policy = getReportPolicy(config);

            ArrayList<UserLog> logList = new ArrayList<>();
            Map<String, String> fpsMap = new HashMap<>();
            // Each state is wrapped in an ApmReportBody of type 4107 and a UserLog that carries
            // the policy. The logs are then sent together through sendApmBatch, not sendApm.
            for (FpsState state : fpsStates) {
                CommonUtil.getDefaultLogger().d("fps state: " + state.toString());
                fpsMap.put("frame_rate", String.valueOf(state.frameRate));
                fpsMap.put("min_frame_rate", String.valueOf(state.minFrameRate));
                fpsMap.put("page", state.page);
                fpsMap.put("timestamp", String.valueOf(state.timestamp));
                ApmReportBody body = new ApmReportBody(APM_FPS, fpsMap);
                UserLog userLog = new UserLog(body, policy);
                logList.add(userLog);
            }
            // The batch is skipped when the list is empty. That happens for an empty input, and no
            // call to sendApmBatch is made.
            if (logList.size() > 0) {
                AnalysisAgent.sendApmBatch(AppContextHolder.getContext(), policy, logList);
            }

        }
    }

    /**
     * launchState must be non-null because it is logged before the config check. is_first_launch
     * is encoded as "1" or "0" rather than as a boolean string.
     */
    public static void handleState(LaunchState launchState) {
        CommonUtil.getDefaultLogger().d("launch state: " + launchState.toString());
        StatsConfig config = StatisticsConfigManager.getStatsConfig(APM_LAUNCH);
        if (config != null && config.isOpen) {

            int policy = getReportPolicy(config);

            Map<String, String> launchMap = new HashMap<>();
            launchMap.put("start_time", String.valueOf(launchState.start));
            launchMap.put("end_time", String.valueOf(launchState.end));
            launchMap.put("launch_type", String.valueOf(launchState.launchType));
            launchMap.put("stage", String.valueOf(launchState.stage));
            launchMap.put("timestamp", String.valueOf(launchState.timestamp));
            launchMap.put("is_first_launch", launchState.isFirstLaunch ? "1" : "0");

            AnalysisAgent.sendApm(AppContextHolder.getContext(), APM_LAUNCH, policy, launchMap);
        }
    }

    /**
     * List variant of the launch handler. It produces the same keys per element and sends them all
     * in one call with a single policy, which is drawn once for the whole list.
     */
    public static void handleLaunchStates(ArrayList<LaunchState> launchStates) {
        CommonUtil.getDefaultLogger().d("launch state: " + launchStates.toString());
        StatsConfig config = StatisticsConfigManager.getStatsConfig(APM_LAUNCH);
        if (config != null && config.isOpen) {

            int policy = getReportPolicy(config);
            ArrayList<Map<String, String>> launchList = new ArrayList<>();
            for (LaunchState launchState : launchStates) {
                Map<String, String> launchMap = new HashMap<>();
                launchMap.put("start_time", String.valueOf(launchState.start));
                launchMap.put("end_time", String.valueOf(launchState.end));
                launchMap.put("launch_type", String.valueOf(launchState.launchType));
                launchMap.put("stage", String.valueOf(launchState.stage));
                launchMap.put("timestamp", String.valueOf(launchState.timestamp));
                launchMap.put("is_first_launch", launchState.isFirstLaunch ? "1" : "0");
                launchList.add(launchMap);
            }

            AnalysisAgent.sendApm(AppContextHolder.getContext(), APM_LAUNCH, policy, launchList);
        }
    }

    /**
     * Wraps each battery record in its own ApmReportBody of type 4108 and UserLog, then sends the
     * batch. There is no emptiness check here, so an empty list still reaches sendApmBatch.
     */
    public static void handleElectricityStates(ArrayList<ElectricityState> states) {
        CommonUtil.getDefaultLogger().d("launch state: " + states.toString());
        StatsConfig config = StatisticsConfigManager.getStatsConfig(APM_ELECTRICITY);
        if (config != null && config.isOpen) {

            int policy = getReportPolicy(config);
            ArrayList<UserLog> logList = new ArrayList<>();

            for (ElectricityState state : states) {
                Map<String, String> launchMap = new HashMap<>();
                launchMap.put("app_name", state.appName);
                launchMap.put("electricity", String.valueOf(state.electricity));
                launchMap.put("using_time", String.valueOf(state.usingTime));
                launchMap.put("package", state.packageName);
                launchMap.put("timestamp", String.valueOf(state.timestamp));
                ApmReportBody body = new ApmReportBody(APM_ELECTRICITY, launchMap);
                UserLog userLog = new UserLog(body, policy);
                logList.add(userLog);
            }
            AnalysisAgent.sendApmBatch(AppContextHolder.getContext(), policy, logList);
        }
    }

    /**
     * Reports the bytes uploaded and downloaded during one page together with the page name. There
     * is no null check, so state must be non-null once the config is open.
     */
    public static void handleState(PageTrafficState state, String page) {
        StatsConfig config = StatisticsConfigManager.getStatsConfig(APM_TRAFFIC);
        if (config != null && config.isOpen) {
            int policy = getReportPolicy(config);
            Map<String, String> trafficMap = new HashMap<>();
            trafficMap.put("send_bytes", String.valueOf(state.uploadDataBytes));
            trafficMap.put("recieve_bytes", String.valueOf(state.downloadDataBytes));
            trafficMap.put("page", page);
            trafficMap.put("timestamp", String.valueOf(state.timestamp));
            AnalysisAgent.sendApm(AppContextHolder.getContext(), APM_TRAFFIC, policy, trafficMap);
        }
    }

    private static boolean checkCondition(StatsConfig config) {

        return config.isOpen && shouldSample(config.sampleRate);
    }

    /**
     * Yields 0 in auto-test mode, whatever the config says. Otherwise it yields 1 when level is 0,
     * or when level is 1 and the sample draw passes. Every other case gives 3, including any level
     * other than 0 or 1. For example, level 1 with sampleRate 30 gives 1 for about 30% of calls
     * and 3 for the rest.
     */
    private static int getReportPolicy(StatsConfig config) {
        int report = 1;
        if (isNeedUploadForAutoTest()) {
            report = 0;
        } else if (config.level == 0 || (config.level == 1 && shouldSample(config.sampleRate))) {
            report = 1;
        } else {
            report = 3;
        }
        return report;
    }

    /**
     * nextInt(100) gives 0 to 99, so the draw passes when it is below |sampleRate|. A rate of 0
     * never passes, 100 or more always passes, and -20 acts like 20. A fresh Random is seeded with
     * the current millisecond on each call, so calls within the same millisecond get the same
     * result.
     */
    private static boolean shouldSample(int sampleRate) {
        return new Random(System.currentTimeMillis()).nextInt(100) < Math.abs(sampleRate);
    }

    /**
     * Rounds to two decimals using the default locale, so 1.5f becomes "1.50". In locales that use
     * a decimal comma, the separator is a comma instead.
     */
    private static String floatFormat(float num) {
        return String.format("%.2f", num);
    }
}
