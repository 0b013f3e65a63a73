/*
 * Started service that carries out repairs requested through startRepairService. Type 100 counts
 * launch failures and, depending on how many occurred within a day for the same app version, runs
 * first-level or second-level repair. Type 300 repairs the files in a black list sent in the
 * intent. Launch-time lists come from a serialized file that is read once and deleted, while the
 * failure count, version and timestamp persist in SafeModePrefs. Each repair step is recorded in
 * SafeModeAnalyzer, and the service stops itself after either handled type.
 */
package com.jalnelix.android.lib.safemode.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalnelix.android.lib.safemode.WDSafeMode;
import com.jalnelix.android.lib.safemode.analyze.SafeModeAnalyzer;
import com.jalnelix.android.lib.safemode.common.RepairState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import melrelor.safemode.SafeModeLog;
import melrelor.safemode.SafeModeUtils;

/**
 * 安全模式修复服务
 */
public final class SafeModeRepairService extends Service {

    /**
     * Intent extra keys: startRepairService fills TYPE_KEY, START_SERVICE_TIMESTAMP_KEY and
     * DEBUG_KEY itself, and the caller's Bundle supplies the rest.
     */
    public static final String TYPE_KEY = "type";
    public static final String STACK_TRACE_KEY = "stack_trace";
    public static final String WHITE_LIST_KEY = "white_list";
    public static final String BLACK_LIST_KEY = "black_list";
    public static final String LAUNCH_ENABLED_KEY = "launch_enabled";
    public static final String RUNTIME_ENABLED_KEY = "runtime_enabled";
    public static final String DEBUG_KEY = "debug";
    public static final String LAUNCH_FIRST_LEVEL_REPAIR_FILE_LIST_KEY = "launch_first_level_repair_file_list";
    public static final String START_SERVICE_TIMESTAMP_KEY = "start_service_timestamp";
    public static final String FIRST_LEVEL_REPAIR_ACTIONS_KEY = "first_level_repair_actions";
    public static final String SECOND_LEVEL_REPAIR_ACTIONS_KEY = "second_level_repair_actions";
    /**
     * 上一次启动服务的type和时间，用于判断两次进入，防止重复执行两次修复逻辑
     */
    private int lastType;
    /**
     * Start time from the intent, paired with lastType; both start at 0 and last only as long as
     * this service instance.
     */
    private long lastStartTimestamp;

    /**
     * 是否开启debug模式
     */
    private boolean debugEnabled;


    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the Application only if none is set yet, so getApplication returns one here even
        // when register never ran in this process.
        WDSafeMode.getInstance().setApplication(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SafeModeLog.log("SafeModeRepairService start<\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        // A null intent is ignored.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        int type = intent.getIntExtra(TYPE_KEY, -1);
        // A request with the same type whose start time is within 1000 ms of the previous one is
        // dropped, e.g. type 100 at 5000 and then 100 at 5400; a missing timestamp reads as 0.
        long startServiceTimestamp = intent.getLongExtra(START_SERVICE_TIMESTAMP_KEY, 0);

        // 防止重复启动
        if (lastType == type && Math.abs(lastStartTimestamp - startServiceTimestamp) < 1000) {
            return START_NOT_STICKY;
        }
        lastType = type;
        lastStartTimestamp = startServiceTimestamp;

        // The debug flag from the intent is written into the shared config through WDSafeMode, so
        // every request sets it anew.
        debugEnabled = intent.getBooleanExtra(DEBUG_KEY, false);
        WDSafeMode.getInstance().debug(debugEnabled);

        SafeModeLog.log("SafeModeRepairService type : " + lastType);

        switch (lastType) {
            // 启动修复
            case 100: {
                boolean launchEnabled = intent.getBooleanExtra(LAUNCH_ENABLED_KEY, true);

                // 加载启动时保存的信息，包括launchTag、白名单、黑名单和自定义修复方法
                LaunchData launchData = loadLaunchData();

                // With no launch data every value is null, and String.valueOf then records the tag
                // as the text "null".
                String launchTag = launchData == null ? null : launchData.launchTag;
                ArrayList<String> whiteList = launchData == null ? null : launchData.whiteList;
                ArrayList<String> blackList = launchData == null ? null : launchData.blackList;
                ArrayList<String> firstLevelActions = launchData == null ? null : launchData.firstLevelActions;
                ArrayList<String> secondLevelActions = launchData == null ? null : launchData.secondLevelActions;

                SafeModeLog.log("SafeModeRepairService isLaunchEnabled : " + launchEnabled);
                SafeModeLog.log("SafeModeRepairService whiteList : " + (whiteList == null ? null : whiteList.toString()));

                SafeModeAnalyzer.addLaunchFailed(String.valueOf(launchTag));

                // 加载启动修复数据，包括版本号，第一次启动修复时间戳、第一次启动修复次数
                RepairState repairState = loadState();

                // For the same version the count rises by one per failure. Within 86400000 ms (one
                // day) of the stored timestamp, a count of 2 starts first-level repair and 3 or
                // more starts second-level repair. Example: a stored count of 1 from 2 hours ago
                // becomes 2 and triggers first level. The next failure makes it 3, triggers second
                // level and resets the count. A new version resets count and timestamp without any
                // repair.
                String versionName = SafeModeUtils.getVersionName(WDSafeMode.getInstance().getApplication());
                if (versionName.equals(repairState.appVersion)) {
                    // 距上次修复时间差
                    long offset = Math.abs(System.currentTimeMillis() - repairState.timestamp);
                    // 修复次数加一
                    repairState.count++;
                    // 一天之内
                    if (offset <= 86400000L) {
                        // Reached only within a day; past that, the raised count is still saved,
                        // no repair runs and the timestamp stays unchanged.
                        if (repairState.count == 2) {
                            // 一级修复
                            SafeModeAnalyzer.addFirstLevelSafeMode(String.valueOf(launchTag));
                            SafeModeLog.log("[enter first level safe mode]");

                            /**
                             * 一级修复时第一步先执行自定义修复
                             */
                            if (firstLevelActions != null && !firstLevelActions.isEmpty()) {
                                // A single plugin-repair record with an empty tag marks that
                                // custom actions ran; the actions are then called in registration
                                // order.
                                SafeModeAnalyzer.addPluginRepair("");
                                for (int i = 0; i < firstLevelActions.size(); i++) {
                                    runRepairAction(firstLevelActions.get(i));
                                }
                            }

                            /**
                             * 一级修复时第二步按黑名单和白名单清理文件
                             */
                            ArrayList<String> allowList = new ArrayList<>();

                            // The files kept are the union of the launch-time white list and the
                            // one stored by parseConfig.
                            ArrayList<String> sharedPrefWhiteList = SafeModePrefs.getWhiteList();

                            if(whiteList != null && !whiteList.isEmpty()) {
                                allowList.addAll(whiteList);
                            }

                            if (sharedPrefWhiteList != null && !sharedPrefWhiteList.isEmpty()) {
                                allowList.addAll(sharedPrefWhiteList);
                            }

                            // blackList is null when no launch data could be read.
                            SafeModeFiles.deleteListedFiles(blackList, allowList);
                        } else if (repairState.count >= 3) {
                            // 二级修复
                            SafeModeAnalyzer.addSecondLevelSafeMode(String.valueOf(launchTag));
                            SafeModeLog.log("[enter second level safe mode]");

                            // 执行二级修复自定义方法
                            if (secondLevelActions != null && !secondLevelActions.isEmpty()) {
                                SafeModeAnalyzer.addPluginRepair("");
                                for (int i = 0; i < secondLevelActions.size(); i++) {
                                    runRepairAction(secondLevelActions.get(i));
                                }
                            }
                            // Custom actions run first, then the data directory is cleaned.
                            SafeModeFiles.cleanDataDirectory();

                            // 重置数据
                            repairState.count = 0;
                            // With the count at 0 and a new timestamp, the next failure counts as
                            // 1 and starts a new cycle.
                            repairState.timestamp = System.currentTimeMillis();
                        }
                    }
                } else {
                    // 版本变化后修复数据初始化
                    repairState.appVersion = versionName;
                    // 修复次数被初始化为0
                    repairState.count = 0;
                    // 修复的时间被初始化为当前时间
                    repairState.timestamp = System.currentTimeMillis();
                }

                // 保存修复信息
                saveState(repairState);

                // 停止服务
                stopSelf();
                // Reached after every launch request, whichever branch ran, with the updated state
                // already saved.
                return START_NOT_STICKY;
            }
            // 动态修复
            case 300: {
                SafeModeLog.log("[enter dynamic repair]");

                // 动态修复，用户配置的黑名单
                ArrayList<String> blackList = intent.getStringArrayListExtra(BLACK_LIST_KEY);
                boolean runtimeEnabled = intent.getBooleanExtra(RUNTIME_ENABLED_KEY, false);

                // The recorded tag is the list's toString, or "null" when the extra is missing.
                SafeModeAnalyzer.addDynamicRepair(String.valueOf(blackList == null ? null : blackList.toString()));

                // The ListRepairCondition checks the version, SDK and device lists stored by
                // parseConfig; runtimeEnabled is only logged.
                SafeModeLog.log("SafeModeRepairService blackList : " + (blackList == null ? null : blackList.toString()));
                SafeModeLog.log("SafeModeRepairService isRuntimeEnabled : " + runtimeEnabled);

                // 按条件修复黑名单中的文件
                SafeModeFiles.repairFiles(blackList, new ListRepairCondition());

                // 停止服务
                stopSelf();
                return START_NOT_STICKY;
            }
            default:
                break;
        }
        // Unknown types, including the -1 default for a missing type, fall through without
        // stopSelf.
        return START_NOT_STICKY;
    }

    /**
     * 启动修复时，将修复状态保存到sp
     *
     * @param repairState 修复状态
     */
    private void saveState(RepairState repairState) {
        SafeModePrefs.setLaunchFailedCount(repairState.count);
        SafeModePrefs.setLaunchFailedAppVersion(repairState.appVersion);
        SafeModePrefs.setLaunchFailedTimestamp(repairState.timestamp);
    }

    /**
     * 将启动修复的状态归零
     */
    public static void resetLaunchState() {
        // Stores count 0, the current version name and the current time, so the next failure
        // counts as 1 for this version.
        SafeModePrefs.setLaunchFailedCount(0);
        SafeModePrefs.setLaunchFailedAppVersion(SafeModeUtils.getVersionName(WDSafeMode.getInstance().getApplication()));
        SafeModePrefs.setLaunchFailedTimestamp(System.currentTimeMillis());
    }

    /**
     * 从sp中读取当前修复信息
     *
     * @return 当前修复信息对象
     */
    private RepairState loadState() {
        RepairState state = new RepairState();
        state.count = SafeModePrefs.getLaunchFailedCount();
        state.timestamp = SafeModePrefs.getLaunchFailedTimestamp();
        state.appVersion = SafeModePrefs.getLaunchFailedAppVersion();

        // Negative stored values are clamped to 0, so counting and the one-day window never start
        // below 0.
        if (state.count < 0) {
            state.count = 0;
        }
        if (state.timestamp < 0) {
            state.timestamp = 0;
        }
        return state;
    }

    private LaunchData loadLaunchData() {
        // Reads five objects in a fixed order: tag, white list, black list, then first- and
        // second-level actions. Any read or cast error is logged and null is returned.
        File file = new File(getFilesDir(), "safe_mode_launch_data.dat");
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            LaunchData launchData = new LaunchData();
            launchData.launchTag = (String) ois.readObject();
            launchData.whiteList = (ArrayList<String>) ois.readObject();
            launchData.blackList = (ArrayList<String>) ois.readObject();
            launchData.firstLevelActions = (ArrayList<String>) ois.readObject();
            launchData.secondLevelActions = (ArrayList<String>) ois.readObject();
            ois.close();
            // Deleted only after a full read, so the data is used once; after a failed read the
            // file stays.
            file.delete();
            return launchData;
        } catch (Exception e) {
            SafeModeLog.log("loadLaunchExceptionData error: " + e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    /**
     * 启动修复服务
     *
     * @param ctx  上下文
     * @param type 服务类型
     * @param data 传入服务的数据
     */
    public static void startRepairService(Context ctx, int type, Bundle data, boolean debug) {
        // A null context is ignored, but data must not be null. Its timestamp, type and debug
        // entries are written into the caller's own Bundle.
        if (ctx == null) {
            return;
        }

        Intent intent = new Intent(ctx, SafeModeRepairService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 设置启动时间
        data.putLong(SafeModeRepairService.START_SERVICE_TIMESTAMP_KEY, System.currentTimeMillis());
        // 指定类型
        data.putInt(SafeModeRepairService.TYPE_KEY, type);
        data.putBoolean(SafeModeRepairService.DEBUG_KEY, debug);

        intent.putExtras(data);
        ctx.startService(intent);
    }


    /**
     * Holds the five values read from the launch data file.
     */
    private static class LaunchData {
        String launchTag;
        ArrayList<String> whiteList;
        ArrayList<String> blackList;
        ArrayList<String> firstLevelActions;
        ArrayList<String> secondLevelActions;
    }

    /**
     * Runs a "className:methodName" action as a static method taking one Context and passes it the
     * Application, e.g. "com.a.Fix:clear" calls Fix.clear(app). A string that does not split into
     * exactly two parts is skipped, and any failure is printed so later actions still run.
     */
    private void runRepairAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }

        String[] parts = action.split(":");
        if (parts.length != 2) {
            return;
        }

        String clsName = parts[0];
        String methodName = parts[1];

        try {
            Class<?> cls = Class.forName(clsName);
            Method method = cls.getDeclaredMethod(methodName, Context.class);
            method.setAccessible(true);
            method.invoke(null, WDSafeMode.getInstance().getApplication());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
