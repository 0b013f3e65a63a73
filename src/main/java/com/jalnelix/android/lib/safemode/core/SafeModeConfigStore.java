/*
 * Keeps one shared instance of the safe-mode settings that other classes read: the repairer reads
 * the black list and the enabled flag, and the watcher reads the launch activities and the main
 * activity. Values arrive through the setters and adders. The getters hand back the store's own
 * list objects, so any change a caller makes to a returned list becomes part of the stored
 * settings. loadConfig parses its JSON on SafeModeExecutor, so its results are stored some time
 * after the call returns.
 */
package com.jalnelix.android.lib.safemode.core;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import framework.safemode.SafeModeExecutor;

/**
 * Process-wide holder of safe-mode settings. Setters and adders write plain fields and lists with
 * no locking. loadConfig does not fill these fields; it hands its parsed results to SafeModePrefs.
 */
public final class SafeModeConfigStore {

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed store.
     */
    private volatile static SafeModeConfigStore instance = null;

    private boolean enabled;
    private Class<? extends Activity> mainActivity;
    private boolean repairEnabled;
    private boolean debugMode;

    private ArrayList<String> whiteListPaths;
    private ArrayList<String> blackListPaths;
    private ArrayList<String> firstLevelRepairActions;
    private ArrayList<String> secondLevelRepairActions;

    private ArrayList<Class<? extends Activity>> launchActivities;

    /**
     * Starts disabled, with repair enabled and debug off. Every list is created here and no method
     * replaces one, so the list getters never return null.
     */
    private SafeModeConfigStore() {
        enabled = false;
        mainActivity = null;
        repairEnabled = true;
        debugMode = false;
        whiteListPaths = new ArrayList<>();
        blackListPaths = new ArrayList<>();
        firstLevelRepairActions = new ArrayList<>();
        secondLevelRepairActions = new ArrayList<>();
        launchActivities = new ArrayList<>();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing threads from each creating one.
     */
    public static SafeModeConfigStore getInstance() {
        if (instance == null) {
            synchronized (SafeModeConfigStore.class) {
                if (instance == null) {
                    instance = new SafeModeConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * 模块是否启用
     */
    public boolean isEnabled() {
        return enabled;
    }

    public Class<? extends Activity> getMainActivity() {
        return mainActivity;
    }

    /**
     * 修复是否启用
     */
    public boolean isRepairEnabled() {
        return repairEnabled;
    }

    /**
     * 是否是 dubug
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    public ArrayList<String> getWhiteListPaths() {
        return whiteListPaths;
    }

    /**
     * 黑名单目录
     */
    public ArrayList<String> getBlackListPaths() {
        return blackListPaths;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMainActivity(Class<? extends Activity> mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setRepairEnabled(boolean repairEnabled) {
        this.repairEnabled = repairEnabled;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Null and empty paths are stored as given, and duplicates are kept, unlike the repair action
     * adders, which drop null and empty values.
     */
    public void addWhiteListPath(String path) {
        this.whiteListPaths.add(path);
    }

    /**
     * Same as addWhiteListPath: any value, including null, empty or a duplicate, is appended.
     */
    public void addBlackListPath(String path) {
        this.blackListPaths.add(path);
    }

    /**
     * When this list has any entry, the watcher matches created activities against it and ignores
     * mainActivity.
     */
    public void addLaunchActivity(Class<? extends Activity> activity) {
        launchActivities.add(activity);
    }

    public ArrayList<Class<? extends Activity>> getLaunchActivities() {
        return launchActivities;
    }

    public ArrayList<String> getFirstLevelRepairActions() {
        return firstLevelRepairActions;
    }

    /**
     * Null or empty actions are dropped, so this list holds only non-empty strings.
     */
    public void addFirstLevelRepairAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        firstLevelRepairActions.add(action);
    }

    public ArrayList<String> getSecondLevelRepairActions() {
        return secondLevelRepairActions;
    }

    /**
     * Same rule as the first-level list: null or empty actions are dropped.
     */
    public void addSecondLevelRepairAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        secondLevelRepairActions.add(action);
    }

    /**
     * Returns at once for null or empty input. Otherwise the parse runs on SafeModeExecutor, so
     * SafeModePrefs is written after this call has returned.
     */
    public void loadConfig(final String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        SafeModeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(config);
                    // A missing "whiteList" section is skipped. getJSONObject and getJSONArray
                    // throw when any other required key is missing.
                    JSONObject whiteListObject = jsonObject.optJSONObject("whiteList");
                    JSONArray pathsWhiteArray = whiteListObject != null
                            ? whiteListObject.getJSONArray("paths") : null;

                    // Stays null when there is no whiteList section, and then setWhiteList is not
                    // called, so the stored whitelist keeps its previous value.
                    ArrayList<String> whiteListPaths = null;
                    if (pathsWhiteArray != null) {
                        whiteListPaths = new ArrayList<>();
                        for (int i = 0; i < pathsWhiteArray.length(); i++) {
                            // The cast fails for any non-string element, for example the number 5.
                            // The resulting ClassCastException lands in the catch below and
                            // abandons the rest of the parse.
                            String path = (String) pathsWhiteArray.get(i);
                            whiteListPaths.add(path);
                        }

                        SafeModePrefs.setWhiteList(whiteListPaths);
                    }

                    // The whitelist has already been written by this point, so a failure from here
                    // on leaves that write in place. For example, {"whiteList":{"paths":["/a"]}}
                    // stores "/a" and then throws here because blackList is missing.
                    JSONObject blackListObject = jsonObject.getJSONObject("blackList");
                    if (blackListObject != null) {
                        JSONArray pathsBlackArray = blackListObject.getJSONArray("paths");
                        JSONArray appVersionsArray = blackListObject.getJSONArray("appVersions");
                        JSONArray sdkVersionsArray = blackListObject.getJSONArray("sdkVersions");
                        JSONArray deviceModelsArray = blackListObject.getJSONArray("deviceModels");

                        ArrayList<String> pathsBlackList = new ArrayList<>();
                        ArrayList<String> appVersionsArrayList = new ArrayList<>();
                        ArrayList<String> sdkVersionsArrayList = new ArrayList<>();
                        ArrayList<String> deviceModelsArrayList = new ArrayList<>();

                        if (pathsBlackArray != null) {
                            for (int i = 0; i < pathsBlackArray.length(); i++) {
                                String path = (String) pathsBlackArray.get(i);
                                pathsBlackList.add(path);
                            }
                        }

                        if (appVersionsArray != null) {
                            for (int i = 0; i < appVersionsArray.length(); i++) {
                                String appVersion = (String) appVersionsArray.get(i);
                                appVersionsArrayList.add(appVersion);
                            }
                        }

                        if (sdkVersionsArray != null) {
                            for (int i = 0; i < sdkVersionsArray.length(); i++) {
                                String sdkVersion = (String) sdkVersionsArray.get(i);
                                sdkVersionsArrayList.add(sdkVersion);
                            }
                        }

                        if (deviceModelsArray != null) {
                            for (int i = 0; i < deviceModelsArray.length(); i++) {
                                String deviceModel = (String) deviceModelsArray.get(i);
                                deviceModelsArrayList.add(deviceModel);
                            }
                        }

                        // All four arrays are fully read before any setter runs. A bad element in
                        // any one of them therefore means that none of the black list data is
                        // stored.
                        SafeModePrefs.setBlackList(pathsBlackList);
                        SafeModePrefs.setAppVersionList(appVersionsArrayList);
                        SafeModePrefs.setSdkVersionList(sdkVersionsArrayList);
                        SafeModePrefs.setDeviceModelList(deviceModelsArrayList);
                    }
                } catch (Throwable e) {
                    // Any failure, whether a parse error or a bad cast, ends the task here with
                    // only a printed stack trace. Nothing is reported back to the caller of
                    // loadConfig.
                    e.printStackTrace();
                }
            }
        });
    }
}
