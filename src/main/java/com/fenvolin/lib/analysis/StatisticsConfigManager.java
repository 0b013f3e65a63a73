/*
 * Holds the process-wide switch configuration in static fields and decides where it comes from. A
 * server copy is reused for 24 hours; otherwise a network request is made, and with no network or
 * on failure the config stored in SessionPrefs is used, or else a built-in default. Each time a
 * new model is set, configRefresh pushes its batch and maximum upload counts into the APM, basic
 * and event report helpers. The ConfigRequestCallBack runs only while the SDK report switch is on.
 * With no model, the getters count reporting and auto-reporting as on but crash capture as off.
 */
package com.fenvolin.lib.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.net.request.AbsResponseCallback;
import com.fenvolin.lib.analysis.parser.GetSwitchJsonParser;
import com.fenvolin.lib.analysis.request.BaseAnalysisRequest;
import com.fenvolin.lib.analysis.request.GetSwitchConfigRequest;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.BackgroundExecutor;
import com.fenvolin.lib.statistics.SessionPrefs;
import com.qualator.framework.annotation.Export;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Export
public class StatisticsConfigManager {

    public static final String CONFIG_KEY_ANALYSIS = "key_config";
    /**
     * Null until the first network, stored or default load; many checks below behave differently
     * while it is null.
     */
    private static SwitchModelConfig mSwitchModel;
    private static long mLastRefreshTime;
    public static boolean isTestForbidden = false;
    private static final Logger logger = CommonUtil.getDefaultLogger();
    /**
     * True when the model came from SessionPrefs or the default, which makes requestConfig go to
     * the network again.
     */
    private static boolean mIsConfigFromLocal = false;
    private static boolean mIsLogCollectOpen = false;

    public interface ConfigRequestCallBack{
        void callback();
    }

    private static void doRequestConfig(final Context context, final ConfigRequestCallBack configRequestCallBack) {
       // Offline, a model already held is kept and only the callback runs; the stored config is
       // loaded only if nothing is held yet.
       if(!AppContextHolder.isNetworkAvailable(context)) {
           if (mSwitchModel == null) {
               getConfigFromLocal(context, configRequestCallBack);
           } else if (isReportSwitchOpen() && configRequestCallBack != null) {
               configRequestCallBack.callback();
           }
       } else {
           BackgroundExecutor.execute(new Runnable() {
               @Override
               public void run() {
                   logger.d("doRequestConfig(): request config message");
                   GetSwitchConfigRequest request = new GetSwitchConfigRequest(null, new BaseAnalysisRequest.ResponseCallback<SwitchModelConfig>() {
                       @Override
                       public void onSuccess(SwitchModelConfig result) {
                           mSwitchModel = result;
                           mLastRefreshTime = System.currentTimeMillis();
                           mIsConfigFromLocal = false;
                           
                           // The callback runs before configRefresh, so the report helpers still
                           // hold the previous counts while it executes.
                           if (isReportSwitchOpen() && configRequestCallBack != null) {
                               configRequestCallBack.callback();
                           }
                           configRefresh();
                       }

                       @Override
                       public void onFail(AbsResponseCallback.ErrorEntity error) {
                           // A failed request falls back to local config, or keeps a model already
                           // held and still runs the callback.
                           if (mSwitchModel == null) {
                               getConfigFromLocal(context, configRequestCallBack);
                           } else if (isReportSwitchOpen() && configRequestCallBack != null) {
                               configRequestCallBack.callback();
                           }
                           logger.d("doRequestConfig(): get config onFailure: " + error.error.getErrorMessage());
                       }
                   });
                   request.execute();
               }
           });
       }
    }

    private static boolean checkIsTimeOut() {
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; with mLastRefreshTime still 0 this is
        // always true.
        return System.currentTimeMillis() - mLastRefreshTime > 24 * 60 * 60 * 1000;
    }

    public static void getConfigFromLocal(Context context) {
        getConfigFromLocal(context, null);
    }

    public static void getConfigFromLocal(Context context, ConfigRequestCallBack configRequestCallBack) {
        logger.d("getConfigFromLocal(): get local config message");

        // Once a model is held this does nothing, not even the callback, so it cannot replace
        // network data.
        if (mSwitchModel == null) {
            // Set even when the stored JSON parses, so a stored copy is not treated as fresh in
            // requestConfig.
            mIsConfigFromLocal = true;
            String data = SessionPrefs.getString(context, CONFIG_KEY_ANALYSIS);

            if (!TextUtils.isEmpty(data)) {
                try {
                    mSwitchModel = new GetSwitchJsonParser().parseResponse(new JSONObject(data));
                    // The refresh time is set only when the stored JSON parses; a parse error is
                    // printed and the default below is used.
                    mLastRefreshTime = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mSwitchModel == null) {
                mSwitchModel = constructDefaultConfig();
            }

            configRefresh();

            if(isReportSwitchOpen() && configRequestCallBack != null){
                configRequestCallBack.callback();
            }
        }
    }

    /**
     * Reporting is on, auto-report and crash capture are off, and there are ten monitoring entries
     * whose map key matches their key field. Three of them have a 10 s initial delay and a 60 s
     * delay.
     */
    public static SwitchModelConfig constructDefaultConfig(){
        SwitchModelConfig switchModelConfig = new SwitchModelConfig();
        switchModelConfig.crashSwitch = 0;
        switchModelConfig.autoReportSwitch = 0;
        switchModelConfig.sdkSwitch = 1;
        switchModelConfig.uploadModel = 4;
        switchModelConfig.apmConfigMap = new HashMap<>();
        switchModelConfig.apmConfigMap.put("4000", constructStatsConfig("4000", 1, true, 10));
        switchModelConfig.apmConfigMap.put("4100", constructStatsConfig("4100", 1, true, 30));
        switchModelConfig.apmConfigMap.put("4101", constructStatsConfig("4101", 1, true, 10, 10 * 1000, 60 * 1000));
        switchModelConfig.apmConfigMap.put("4102", constructStatsConfig("4102", 1, true, 10, 10 * 1000, 60 * 1000));
        switchModelConfig.apmConfigMap.put("4103", constructStatsConfig("4103", 2, true, 100));
        switchModelConfig.apmConfigMap.put("4104", constructStatsConfig("4104", 1, true, 50));
        switchModelConfig.apmConfigMap.put("4105", constructStatsConfig("4105", 1, true, 100));
        switchModelConfig.apmConfigMap.put("4106", constructStatsConfig("4106", 1, true, 50));
        switchModelConfig.apmConfigMap.put("4107",
                constructStatsConfig("4107", 1, true, 10, 10 * 1000, 60 * 1000));
        switchModelConfig.apmConfigMap.put("4108",
                constructStatsConfig("4108", 1, true, 50));
        return switchModelConfig;
    }

    private static StatsConfig constructStatsConfig(String key, int level, boolean isOpen, int sampleRate){
        return constructStatsConfig(key, level, isOpen, sampleRate, -1, -1);
    }

    private static StatsConfig constructStatsConfig(String key, int level, boolean isOpen, int sampleRate, int
            initialDelay, int delay){
        StatsConfig statsConfig = new StatsConfig();
        statsConfig.level = level;
        statsConfig.isOpen = isOpen;
        statsConfig.sampleRate = sampleRate;
        statsConfig.key = key;
        // Only positive values are copied, so the -1 passed by the short overload leaves
        // StatsConfig's default of 0.
        if(initialDelay > 0){
            statsConfig.initialDelay = initialDelay;
        }
        if(delay > 0){
            statsConfig.delay = delay;
        }
        return statsConfig;
    }

    public static void requestConfig(final Context context, final ConfigRequestCallBack configRequestCallBack) {
        logger.d("requestConfig ");

        if (context == null){
            return;
        }

        // Reuses the model only when it came from the network within the last day; a stored,
        // default or expired model triggers doRequestConfig.
        if(mSwitchModel != null && !mIsConfigFromLocal && !checkIsTimeOut()) {
            // 在线配置 不为空且是线上的数据
            if(isReportSwitchOpen() && configRequestCallBack != null){
                configRequestCallBack.callback();
            }
        }else {
            // 第一次启动本地没有数据、拿的是本地数据或配置已过期
            doRequestConfig(context, configRequestCallBack);
        }
    }

    public static boolean isReportSwitchOpen() {
        // With no model yet, reporting counts as on, so callers are not held back before the first
        // load.
        return mSwitchModel == null || mSwitchModel.sdkSwitch == 1;
    }

    public static boolean isReportSwitchReady() {
        return mSwitchModel != null;
    }

    public static boolean isAutoReportSwitchOpen() {
        // Auto-reporting also counts as on with no model; once a model is loaded, it needs both
        // sdkSwitch and autoReportSwitch set to 1.
        return mSwitchModel == null || (mSwitchModel.sdkSwitch == 1 && mSwitchModel.autoReportSwitch == 1);
    }

    public static StatsConfig getStatsConfig(String key){
        if(mSwitchModel != null){
            // Returns null for a key absent from the map.
            return mSwitchModel.apmConfigMap.get(key);
        }else {
            return null;
        }
    }

    public static StatsConfig getStatsConfig(Context context, String key) {
        // Loading the local config first means the lookup runs on at least the default map, unless
        // the context is null.
        if(mSwitchModel == null && context != null){
            getConfigFromLocal(context);
        }
        return getStatsConfig(key);
    }

    public static Map<String,StatsConfig> getAllStatsConfig(){
        if(mSwitchModel != null){
            // Returns the model's own map, so changes made by callers are seen by later lookups.
            return mSwitchModel.apmConfigMap;
        }else {
            return null;
        }
    }

    /**
     * crash开关
     */
    public static boolean isCrashSwitchOpen() {
        // Unlike the report switches, crash capture counts as off until a model is loaded.
        return mSwitchModel != null && mSwitchModel.crashSwitch == 1;
    }

    public static boolean isConfigReady() {
        return mSwitchModel != null;
    }

    private static void configRefresh() {
        // Must run only after mSwitchModel is set, as every line reads from it. Event reporting
        // takes the BI batch count, the other two helpers take the common one, and all three share
        // maxUploadCount.
        isTestForbidden = mSwitchModel.isTestForbidden;

        // IMonitor 配置刷新
        APMReportHandler.getInstance().setBatchLogReportCount(mSwitchModel.batchCommonLogUploadCount);
        APMReportHandler.getInstance().setMaxReportCount(mSwitchModel.maxUploadCount);

        // sdkdata数据上报配置刷新
        BasicLogReportHelper.getInstance().setBatchLogReportCount(mSwitchModel.batchCommonLogUploadCount);
        BasicLogReportHelper.getInstance().setMaxReportCount(mSwitchModel.maxUploadCount);

        // 埋点上报配置刷新
        ReportHelper.getInstance().setBatchLogReportCount(mSwitchModel.batchBiLogUploadCount);
        ReportHelper.getInstance().setMaxReportCount(mSwitchModel.maxUploadCount);
    }

    public static void setLogSwitch(boolean isLogCollectOpen){
        CommonUtil.getDefaultLogger().d("logFile logging:setLogSwitch() "+isLogCollectOpen);
        mIsLogCollectOpen = isLogCollectOpen;
    }

    public static boolean isLogCollectOpen(){
        return mIsLogCollectOpen;
    }

}
