package com.jalnelix.android.lib.ut.api;

import android.app.Activity;
import android.app.Application;
import androidx.fragment.app.Fragment;
import com.jalnelix.android.lib.ut.AccessCUIDCallback;
import com.jalnelix.android.lib.ut.AccessSUIDCallback;
import com.jalnelix.android.lib.ut.UTConfiguration;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.bean.UTInfo;
import com.jalnelix.android.lib.ut.bean.config.UTConfig;
import com.jalnelix.android.lib.ut.core.manager.UTConfigManager;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * The tracking API that {@link com.jalnelix.android.lib.ut.WDUT} calls: the operations that
 * {@link UTApiImpl} does, and the names WDUT calls them by.
 */
public abstract class UTApi {

    public abstract boolean init(Application application, UTConfiguration configuration);

    public abstract void setUtEnabled(boolean enabled);

    public abstract boolean isUtEnabled();

    public abstract void setUtReportEnabled(boolean enabled);

    public abstract boolean isUtReportEnabled();

    public abstract void commitProperties(Map<String, String> properties);

    public abstract String generateClickEvent2(String arg1);

    public abstract String generateClickEventWithArgs(String arg1, JSONObject args);

    public abstract String buildEventLog(UTEventInfo event);

    public abstract void trackExposure(String pageName, JSONObject args, String module, String arg1, String arg2, String arg3);

    public abstract void commitClick(String arg1);

    public abstract void commitClickWithProperties(String arg1, HashMap<String, String> properties);

    public abstract void commitClickEvent(String value, HashMap<String, String> properties, Page page);

    public abstract void commitClickEventForPage(String arg1, Page page);

    public abstract void commitTrace(TraceInfo.TraceBuilder builder);

    @Deprecated
    public abstract void fastCommitTrace(TraceInfo.TraceBuilder builder);

    public abstract void trackClick(String value);

    public abstract void trackClickWithProperties(String value, Map<String, Object> properties);

    public abstract void trackClickEvent(String value, JSONObject properties);

    public abstract void trackClickEventWithModule(String arg1, JSONObject args, String module);

    public abstract void commitClickEventV2(String value, JSONObject properties, String page, String module);

    public abstract void trackEvent(UTEventInfo info);

    public abstract void trackPageView(String pageName);

    @Deprecated
    public abstract void commitUserLogin(String userId, String phoneNumber);

    public abstract void commitUserLoginWithFormatId(String userId, String formatUserId, String phoneNumber);

    @Deprecated
    public abstract void commitUserRegister(String userId, String phoneNumber);

    @Deprecated
    public abstract void commitUserLogout();

    @Deprecated
    public abstract void commitCrash(Throwable throwable);

    @Deprecated
    public abstract void commitCrashWithProperties(Throwable throwable, HashMap<String, String> properties);

    @Deprecated
    public abstract void commitPushArrive(String pushChannel, boolean isIgnore, HashMap<String, String> properties);

    @Deprecated
    public abstract void commitPushDisplay(String pushChannel, HashMap<String, String> properties);

    @Deprecated
    public abstract void commitPushOpen(String pushChannel, HashMap<String, String> properties);

    @Deprecated
    public abstract void commitExposure(String pageName, HashMap<String, String> properties);

    public abstract void onActivityResumed(Activity activity);

    public abstract void onActivityPaused(Activity activity);

    public abstract void onFragmentResumed(Fragment fragment);

    public abstract void onFragmentPaused(Fragment fragment);

    public abstract void onFragmentVisibilityChanged(Fragment fragment, boolean visible);

    public abstract void commitPageExposure(String pageName, HashMap<String, String> properties);

    public abstract void commitCurrentPageExposure(HashMap<String, String> pageProperties);

    public abstract void commitExposureWithModule(String pageName, HashMap<String, String> properties, String module);

    public abstract void commitExposureWithModuleAndArg(HashMap<String, String> properties, String arg1, String module);

    public abstract void commitExposureDetail(HashMap<String, String> properties, String arg1, String module, String arg2);

    public abstract void commitCurrentPageExposureWithModule(HashMap<String, String> properties, String module);

    public abstract void trackExposureWithArgs(String pageName, JSONObject args);

    public abstract void trackCurrentPageExposure(JSONObject args);

    public abstract void trackExposureWithModule(String pageName, JSONObject args, String arg1);

    public abstract void trackCurrentPageExposureWithModule(JSONObject args, String module);

    public abstract void trackExposureWithArg(JSONObject args, String arg1, String module);

    public abstract void trackExposureDetail(JSONObject args, String arg1, String module, String arg2);

    public abstract void commitUserLoginAlias(String userId, String phoneNumber);

    public abstract void commitUserLoginWithFormatIdAlias(String userId, String formatUserId, String phoneNumber);

    public abstract void setCustomProperties(String userId, String formatUserId, String startUpTimestamp);

    public abstract void setCustomPropertiesV2(String userId, String formatUserId, String startUpTimestamp, String loginToken);

    public abstract void setCustomProperty(String response, String token);

    public abstract void commitUserRegisterAlias(String userId, String phoneNumber);

    public abstract void commitUserLogoutAlias();

    public abstract void commitCrashAlias(Throwable throwable);

    public abstract void commitCrashWithPropertiesAlias(Throwable throwable, HashMap<String, String> properties);

    public abstract void commitPushArriveAlias(String pushChannel, boolean isIgnore, HashMap<String, String> properties);

    public abstract void commitPushDisplayAlias(String pushChannel, HashMap<String, String> properties);

    public abstract void commitPushOpenAlias(String pushChannel, HashMap<String, String> properties);

    public abstract void setUserInfo(String userId, String formatUserId);

    public abstract void setChannel(String channel);

    public abstract void setConfig(UTConfig config);

    public abstract void setAppVersion(String appVersion);

    public abstract String getAppVersion();

    public abstract void setPageNameMapping(String pageClassName, String pageName);

    public abstract void setActivityPageName(Activity activity, String pageName);

    public abstract void setFragmentPageName(Fragment fragment, String pageName);

    public abstract void addFilterPage(String pageClassName);

    public abstract void requestCuid(AccessCUIDCallback callback);

    public abstract String getCuid();

    public abstract void requestSuid(AccessSUIDCallback callback);

    public abstract String getSuid();

    public abstract String getOaid();

    public abstract String getSessionId();

    public abstract String getCurrentPageName2();

    public abstract Page getCurrentPage2();

    public abstract String getActivityPageName2(Activity activity);

    public abstract String getFragmentPageName2(Fragment fragment);

    public abstract UTInfo getUtInfo();

    /* ---- the calls of WDUT, answered by the methods above ---- */

    public void injectValueForReserve5(Map<String, String> properties) {
        commitProperties(properties);
    }

    public void commitClickEvent(String actionName) {
        commitClick(actionName);
    }

    public void commitClickEvent(String actionName, HashMap<String, String> properties) {
        commitClickWithProperties(actionName, properties);
    }

    public void commitClickEvent(String actionName, Page page) {
        commitClickEventForPage(actionName, page);
    }

    public void commitEvent(TraceInfo.TraceBuilder builder) {
        commitTrace(builder);
    }

    public void fastCommitEvent(TraceInfo.TraceBuilder builder) {
        fastCommitTrace(builder);
    }

    public void trackClickEvent(String actionName) {
        trackClick(actionName);
    }

    public void trackClickEvent(String actionName, Map<String, Object> properties) {
        trackClickWithProperties(actionName, properties);
    }

    public void trackClickEvent(String actionName, JSONObject args, String spm) {
        trackClickEventWithModule(actionName, args, spm);
    }

    public void trackClickEvent(String actionName, JSONObject args, String spm, String bizType) {
        commitClickEventV2(actionName, args, spm, bizType);
    }

    public void commitCrash(Throwable throwable, HashMap<String, String> properties) {
        commitCrashWithProperties(throwable, properties);
    }

    public void trackExposure(String event, JSONObject args) {
        trackExposureWithArgs(event, args);
    }

    public void trackExposure(JSONObject args) {
        trackCurrentPageExposure(args);
    }

    public void trackExposure(String event, JSONObject args, String spm) {
        trackExposureWithModule(event, args, spm);
    }

    public void trackExposure(JSONObject args, String spm) {
        trackCurrentPageExposureWithModule(args, spm);
    }

    public void trackExposure(JSONObject args, String spm, String bizType) {
        trackExposureWithArg(args, spm, bizType);
    }

    public void trackExposure(HashMap<String, String> properties, String spm, String bizType) {
        commitExposureWithModuleAndArg(properties, spm, bizType);
    }

    public void trackExposure(String actionName, HashMap<String, String> properties) {
        commitPageExposure(actionName, properties);
    }

    public void trackExposure(HashMap<String, String> properties) {
        commitCurrentPageExposure(properties);
    }

    public void trackExposure(String actionName, HashMap<String, String> properties, String bizType) {
        commitExposureWithModule(actionName, properties, bizType);
    }

    public void trackExposure(HashMap<String, String> properties, String bizType) {
        commitCurrentPageExposureWithModule(properties, bizType);
    }

    public void onPageShow(Activity activity) {
        onActivityResumed(activity);
    }

    public void onPageHide(Activity activity) {
        onActivityPaused(activity);
    }

    public void onPageShow(Fragment fragment) {
        onFragmentResumed(fragment);
    }

    public void onPageHide(Fragment fragment) {
        onFragmentPaused(fragment);
    }

    public void trackUserLogin(String userId, String userNick) {
        commitUserLoginAlias(userId, userNick);
    }

    public void trackUserLogin(String userId, String userNick, String extraData) {
        commitUserLoginWithFormatIdAlias(userId, userNick, extraData);
    }

    public void trackUserRegister(String userId, String userNick) {
        commitUserRegisterAlias(userId, userNick);
    }

    public void trackUserLogout() {
        commitUserLogoutAlias();
    }

    public void trackCrash(Throwable throwable) {
        commitCrashAlias(throwable);
    }

    public void trackCrash(Throwable throwable, HashMap<String, String> properties) {
        commitCrashWithPropertiesAlias(throwable, properties);
    }

    public void trackPushArrive(String msgId, boolean isRemote, HashMap<String, String> properties) {
        commitPushArriveAlias(msgId, isRemote, properties);
    }

    public void trackPushDisplay(String msgId, HashMap<String, String> properties) {
        commitPushDisplayAlias(msgId, properties);
    }

    public void trackPushOpen(String msgId, HashMap<String, String> properties) {
        commitPushOpenAlias(msgId, properties);
    }

    /** The position reported with the events. */
    public void setLocation(String latitude, String longitude) {
        UTConfigManager.getInstance().getParams().latitude = latitude;
        UTConfigManager.getInstance().getParams().longitude = longitude;
    }

    public void setUserInfo(String userId, String userNick, String age) {
        setUserInfo(userId, userNick);
    }

    public void setUserInfo(String userId, String gender, String age, String nick) {
        setUserInfo(userId, nick);
    }

    public void setPageName(Activity activity, String pageName) {
        setActivityPageName(activity, pageName);
    }

    public void setPageName(Fragment fragment, String pageName) {
        setFragmentPageName(fragment, pageName);
    }

    public void setPageName(String pageClassName, String pageName) {
        setPageNameMapping(pageClassName, pageName);
    }

    /** The patch level reported after the app version. */
    public void setPatchVersion(String patchVersion) {
        UTConfigManager.getInstance().getParams().appVersionSuffix = patchVersion;
    }

    public String getPatchVersion() {
        return UTConfigManager.getInstance().getParams().appVersionSuffix;
    }

    public void addFilterPageClassName(String pageClassName) {
        addFilterPage(pageClassName);
    }

    public void setEnable(boolean enabled) {
        setUtEnabled(enabled);
    }

    public void setReportEnable(boolean enabled) {
        setUtReportEnabled(enabled);
    }

    public boolean isEnabled() {
        return isUtEnabled();
    }

    public boolean isReportEnabled() {
        return isUtReportEnabled();
    }

    public String getSession() {
        return getSessionId();
    }

    public void getCUID(AccessCUIDCallback callback) {
        requestCuid(callback);
    }

    public String getCUIDSync() {
        return getCuid();
    }

    public void getSUID(AccessSUIDCallback callback) {
        requestSuid(callback);
    }

    public String getSUIDSync() {
        return getSuid();
    }

    public String getOAID() {
        return getOaid();
    }

    public UTInfo getUTInfo() {
        return getUtInfo();
    }

    public String getPageName(Activity activity) {
        return getActivityPageName2(activity);
    }

    public String getPageName(Fragment fragment) {
        return getFragmentPageName2(fragment);
    }

    public String formatClickEvent(String actionName) {
        return generateClickEvent2(actionName);
    }

    public String formatClickEvent(String actionName, JSONObject args) {
        return generateClickEventWithArgs(actionName, args);
    }

    public String formatEvent(UTEventInfo event) {
        return buildEventLog(event);
    }

    public String getCurrentPage() {
        return getCurrentPageName2();
    }

    public Page getCurrentPageObject() {
        return getCurrentPage2();
    }

    public void trackPageEvent(String pageName) {
        trackPageView(pageName);
    }
}
