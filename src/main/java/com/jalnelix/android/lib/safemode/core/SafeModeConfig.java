/*
 * Process-wide in-memory holder for the options set through the chained calls: flags, main page
 * class, white and black list paths, custom repair action strings and excluded activities. Getters
 * return the live lists, not copies, and none of the methods synchronize. parseConfig works apart
 * from these fields: it reads a JSON string on SafeModeExecutor and stores the lists in
 * SafeModePrefs instead.
 */
package com.jalnelix.android.lib.safemode.core;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import melrelor.safemode.SafeModeExecutor;

public final class SafeModeConfig {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile SafeModeConfig instance;

    /**
     * 是否使用debug模式，默认不开启
     */
    private boolean debug = false;

    /**
     * 主页面的 class
     */
    private Class<? extends Activity> mainPageClass = null;

    /**
     * 是否允许进行启动修复，默认开启
     */
    private boolean launchEnabled = true;

    /**
     * 是否允许进行运行时修复，默认关闭
     */
    private boolean runtimeEnabled = false;

    /**
     * 白名单文件
     */
    private ArrayList<String> whiteListFiles;

    /**
     * 黑名单文件
     */
    private ArrayList<String> blackListFiles;

    /**
     * 一级修复的自定义方法
     */
    private ArrayList<String> firstLevelActions;

    /**
     * 二级修复的自定义方法
     */
    private ArrayList<String> secondLevelActions;

    /**
     * 排除的Activity
     */
    private ArrayList<Class<? extends Activity>> excludedActivities;

    /**
     * All five lists start empty and non-null, so their getters never return null.
     */
    private SafeModeConfig() {
        whiteListFiles = new ArrayList<String>();
        blackListFiles = new ArrayList<String>();
        firstLevelActions = new ArrayList<String>();
        secondLevelActions = new ArrayList<String>();
        excludedActivities = new ArrayList<Class<? extends Activity>>();
    }

    /**
     * Same double-checked pattern as WDSafeMode.getInstance.
     */
    public static SafeModeConfig getInstance() {
        if (instance == null) {
            synchronized (SafeModeConfig.class) {
                if (instance == null) {
                    instance = new SafeModeConfig();
                }
            }
        }
        return instance;
    }

    public boolean getDebug() {
        return debug;
    }

    public Class<? extends Activity> getMainPageClass() {
        return mainPageClass;
    }

    public boolean getLaunchEnabled() {
        return launchEnabled;
    }

    public boolean getRuntimeEnabled() {
        return runtimeEnabled;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes the configuration.
     */
    public ArrayList<String> getWhiteListFiles() {
        return whiteListFiles;
    }

    public ArrayList<String> getBlackListFiles() {
        return blackListFiles;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setMainPageClass(Class<? extends Activity> mainPageClass) {
        this.mainPageClass = mainPageClass;
    }

    public void setLaunchEnabled(boolean launchEnabled) {
        this.launchEnabled = launchEnabled;
    }

    public void setRuntimeEnabled(boolean runtimeEnabled) {
        this.runtimeEnabled = runtimeEnabled;
    }

    /**
     * No filtering: null, empty and repeated paths are all stored.
     */
    public void addWhiteListFile(String file) {
        whiteListFiles.add(file);
    }

    public void addBlackListFile(String file) {
        blackListFiles.add(file);
    }

    public void addExcludedActivity(Class<? extends Activity> activity) {
        excludedActivities.add(activity);
    }

    public ArrayList<Class<? extends Activity>> getExcludedActivities() {
        return excludedActivities;
    }

    public ArrayList<String> getFirstLevelActions() {
        return firstLevelActions;
    }

    public void addFirstLevelAction(String s) {
        // Null or empty strings are skipped, unlike the file lists.
        if (TextUtils.isEmpty(s)) {
            return;
        }

        firstLevelActions.add(s);
    }

    public ArrayList<String> getSecondLevelActions() {
        return secondLevelActions;
    }

    public void addSecondLevelAction(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }

        secondLevelActions.add(s);
    }


    /**
     * 接收外部配置加载所需数据
     * 示例如下：
     * {
     * "whiteList": {
     * "paths": [
     * "whiteList1",
     * "whiteList2"
     * ]
     * },
     * "blackList": {
     * "paths": [
     * "blackList1",
     * "blackList2"
     * ],
     * "appVersions": [
     * "appVersion1",
     * "appVersion2"
     * ],
     * "sdkVersions": [
     * "sdkVersion1",
     * "sdkVersion2"
     * ],
     * "deviceModels": [
     * "deviceModel1",
     * "deviceModel2"
     * ]
     * }
     * }
     *
     * @param config 配置
     */
    public void parseConfig(final String config) {

        // Empty input returns without scheduling anything; the parse itself happens later on
        // SafeModeExecutor, so the prefs may not be updated yet when this returns.
        if (TextUtils.isEmpty(config)) {
            return;
        }

        SafeModeExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject configObj = new JSONObject(config);
                    // A missing "whiteList" section is skipped. A missing "paths" key in it throws
                    // here, which ends the whole parse and saves nothing.
                    JSONObject whiteListObj = configObj.optJSONObject("whiteList");
                    JSONArray whiteList = whiteListObj != null
                            ? whiteListObj.getJSONArray("paths") : null;
                    // A present "paths" array is copied in order and saved even when empty.
                    if (whiteList != null) {
                        ArrayList<String> whiteJsonList = new ArrayList<String>();
                        for (int i = 0; i < whiteList.length(); i++) {
                            // Each element is cast to String; a number or other JSON type throws
                            // ClassCastException, which the outer catch takes, ending the parse.
                            whiteJsonList.add((String) whiteList.get(i));
                        }
                        // The white list is saved before the blackList section is read, so a later
                        // failure keeps it saved.
                        SafeModePrefs.setWhiteList(whiteJsonList);
                    }

                    // getJSONObject throws when "blackList" is absent, so a config with only a
                    // white list saves that list and then ends in the catch.
                    JSONObject blackListObj = configObj.getJSONObject("blackList");
                    if (blackListObj != null) {
                        // All four arrays must be present. A missing key throws before anything
                        // from this section is saved, e.g. {"blackList":{"paths":["a"]}} saves
                        // nothing here.
                        JSONArray blackList = blackListObj.getJSONArray("paths");
                        JSONArray appVersions = blackListObj.getJSONArray("appVersions");
                        JSONArray sdkVersions = blackListObj.getJSONArray("sdkVersions");
                        JSONArray deviceModels = blackListObj.getJSONArray("deviceModels");

                        ArrayList<String> blackJsonList = new ArrayList<String>();
                        ArrayList<String> appVersionJsonList = new ArrayList<String>();
                        ArrayList<String> sdkVersionJsonList = new ArrayList<String>();
                        ArrayList<String> deviceModelJsonList = new ArrayList<String>();

                        if (blackList != null) {
                            for (int i = 0; i < blackList.length(); i++) {
                                blackJsonList.add((String) blackList.get(i));
                            }
                        }
                        if (appVersions != null) {
                            for (int i = 0; i < appVersions.length(); i++) {
                                appVersionJsonList.add((String) appVersions.get(i));
                            }
                        }
                        if (sdkVersions != null) {
                            for (int i = 0; i < sdkVersions.length(); i++) {
                                sdkVersionJsonList.add((String) sdkVersions.get(i));
                            }
                        }
                        if (deviceModels != null) {
                            for (int i = 0; i < deviceModels.length(); i++) {
                                deviceModelJsonList.add((String) deviceModels.get(i));
                            }
                        }

                        // The four lists are written one after another only after all of them were
                        // read, so a cast failure in any array saves none of them.
                        SafeModePrefs.setBlackList(blackJsonList);
                        SafeModePrefs.setAppVersionList(appVersionJsonList);
                        SafeModePrefs.setSdkVersionList(sdkVersionJsonList);
                        SafeModePrefs.setDeviceModelList(deviceModelJsonList);
                    }
                } catch (Throwable e) {
                    // Any error, including JSON syntax and cast failures, is printed and ignored;
                    // values saved before it stay saved.
                    e.printStackTrace();
                }
            }
        });
    }

}
