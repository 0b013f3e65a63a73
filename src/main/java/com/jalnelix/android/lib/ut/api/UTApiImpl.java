/*
 * Acts as the tracking facade: it validates each call, turns events into JSON log strings and
 * hands them to LogDispatcher, or to UTPageManager and UtPageTracker for page and exposure work.
 * It also passes user, device and configuration data to the manager singletons. init must succeed
 * in the main process before the managers are registered. Almost every event method first checks
 * the shared volatile utEnabled flag. When a method runs outside the main process, it packs its
 * arguments into a Bundle and sends them through UTIpcClient under an action string. In the main
 * process, click and generic events are built on UTThreadPools executors, so the calling thread
 * never waits for JSON building or dispatch.
 */
package com.jalnelix.android.lib.ut.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.lifecycle.app.AppLifecycleHelper;
import com.jalnelix.android.lib.ut.AccessCUIDCallback;
import com.jalnelix.android.lib.ut.AccessSUIDCallback;
import com.jalnelix.android.lib.ut.UTConfiguration;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.bean.UTInfo;
import com.jalnelix.android.lib.ut.bean.config.UTConfig;
import com.jalnelix.android.lib.ut.core.EventValidator;
import com.jalnelix.android.lib.ut.core.LogDispatcher;
import com.jalnelix.android.lib.ut.core.ReportType;
import com.jalnelix.android.lib.ut.core.ReportUploader;
import com.jalnelix.android.lib.ut.core.UTThreadPools;
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager;
import com.jalnelix.android.lib.ut.core.manager.ScreenStatusManager;
import com.jalnelix.android.lib.ut.core.manager.SessionManager;
import com.jalnelix.android.lib.ut.core.manager.UTConfigManager;
import com.jalnelix.android.lib.ut.core.manager.UTDeviceIdManager;
import com.jalnelix.android.lib.ut.core.manager.UTPageManager;
import com.jalnelix.android.lib.ut.core.manager.UserInfoCache;
import com.jalnelix.android.lib.ut.ipc.UTIpcClient;
import com.jalnelix.android.lib.ut.util.DeviceUtils2;
import com.jalnelix.android.lib.ut.util.Logger2;
import com.jalnelix.android.lib.ut.util.MapUtils;
import com.jalnelix.android.lib.ut.util.UTPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import melrelor.analytics2.DeviceInfo;
import melrelor.analytics2.EventReport;
import melrelor.analytics2.PayloadModifier;
import melrelor.analytics2.PropertyCollector;
import melrelor.logstore.LogRouter;
import melrelor.tracking2.UtConfigs;
import melrelor.tracking2.UtEventFactory;
import melrelor.tracking2.UtPageTracker;

public class UTApiImpl extends UTApi {
    /**
     * Master switch read at the start of nearly every public entry point. It is written by init,
     * setUtEnabled, setConfig and close, and it is volatile so a change made on one thread is seen
     * by the executor threads and callers on other threads.
     */
    private volatile boolean utEnabled = true;
    /**
     * Stored here and exposed through isUtReportEnabled. setConfig overwrites it together with
     * utEnabled whenever a non-null config arrives.
     */
    private volatile boolean utReportEnabled = true;

    private UTApiImpl() {
    }

    /**
     * Each call returns a fresh instance because the constructor is private. Any single-instance
     * rule has to be kept by the caller.
     */
    public static UTApi create() {
        return new UTApiImpl();
    }

    /**
     * Returns true only after every manager below has been started. It returns false for null
     * arguments, a disabled configuration, or a non-main process.
     */
    @Override
    public boolean init(Application application, UTConfiguration configuration) {
        if (application == null || configuration == null) {
            Logger2.log("UT application param can not be null!");
            return false;
        }
        // The flag is copied before the main-process check on purpose. A secondary process also
        // gets init false, but it keeps utEnabled = configuration.enable. Its event calls then
        // pass the enabled check and take the IPC branches instead of being dropped.
        utEnabled = configuration.enable;
        if (!configuration.enable) {
            return false;
        }
        // Managers, the uploader and IPC setup are started only in the main process. Other
        // processes rely on the Bundle forwarding in each event method.
        if (!MapUtils.isMainProcess(application)) {
            return false;
        }
        // Lifecycle, screen and session tracking start before the device-id, user cache and page
        // managers. LogRouter is initialised before ReportUploader starts, so the router is ready
        // before uploads begin.
        AppStatusManager.getInstance().register();
        ScreenStatusManager.getInstance().register();
        SessionManager.getInstance().start();
        // UT设备ID管理
        UTDeviceIdManager.getInstance().register();
        // 用户信息缓存
        UserInfoCache.getInstance().load();
        // ut页面统计
        UTPageManager.getInstance().register();
        // 日志路由初始化
        LogRouter.getInstance().init();
        ReportUploader.getInstance().start();
        // ipc客户端初始化
        UTIpcClient.init(application);
        // The local broadcast goes out only after every component above has started. Receivers of
        // UT_INITED can therefore call into the API straight away.
        Intent intent = new Intent("UT_INITED");
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        DeviceUtils2.initOaid(application);
        return true;
    }

    // 关闭UT功能
    private void close() {
        // The flag is cleared before any process check, so event methods stop at once even if the
        // teardown below returns early. A missing application or a non-main process skips the
        // teardown.
        utEnabled = false;
        Application application = WDUT.getApplication();
        if (application == null) {
            return;
        }
        if (!MapUtils.isMainProcess(application)) {
            return;
        }
        // Undoes the registrations made in init for the app-status, screen, session and page
        // managers. It also clears AppLifecycleHelper, then announces UT_CLOSED by local
        // broadcast.
        AppStatusManager.getInstance().unregister();
        ScreenStatusManager.getInstance().unregister();
        SessionManager.getInstance().stop();
        UTPageManager.getInstance().unregister();
        AppLifecycleHelper.getInstance(application).cleanup();
        Intent intent = new Intent("UT_CLOSED");
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    @Override
    public void setUtEnabled(boolean enabled) {
        utEnabled = enabled;
    }

    @Override
    public boolean isUtEnabled() {
        return utEnabled;
    }

    @Override
    public void setUtReportEnabled(boolean enabled) {
        utReportEnabled = enabled;
    }

    @Override
    public boolean isUtReportEnabled() {
        return utReportEnabled;
    }

    // 公参自定义
    @Override
    public void commitProperties(Map<String, String> properties) {
        if (!utEnabled) {
            return;
        }
        // The map is flattened to one JSON string before PropertyCollector stores it. Later
        // commits replace the stored value rather than merging into it, as far as this call goes.
        String value = MapUtils.toJsonString(properties);
        PropertyCollector.getInstance().setProperties(value);
    }

    @Override
    public String generateClickEvent2(String arg1) {
        return generateClickEventWithArgs(arg1, null);
    }

    /**
     * Builds the click JSON synchronously on the caller's thread with no page and an empty module.
     * A null or empty result is returned as "" so callers never get null. This method does not
     * check utEnabled.
     */
    @Override
    public String generateClickEventWithArgs(String arg1, JSONObject args) {
        String jsonStr = UTPageManager.getInstance().generateClickEvent(arg1, args, null, "");
        if (TextUtils.isEmpty(jsonStr)) {
            return "";
        }
        return jsonStr;
    }

    /**
     * Returns the finished report string directly instead of dispatching it. A null event or an
     * eventId of 0 or below yields "". utEnabled is not consulted.
     */
    @Override
    public String buildEventLog(final UTEventInfo event) {
        if (event == null) {
            return "";
        }
        if (event.eventId <= 0) {
            return "";
        }
        // The chain copies every event field into a fresh EventReport and adds device data. report
        // runs the modifier on the common parameters before producing the JSON.
        return EventReport.create()
                .setEventId2(String.valueOf(event.eventId))
                .setPage(event.page)
                .setArg12(event.arg1)
                .setArg22(event.arg2)
                .setArg3(event.arg3)
                .setArgs2(event.args)
                .fillDeviceInfo()
                .report(new PayloadModifier() {
                    @Override
                    public void modify(EventReport.CommonParams params) {
                        // The caller's localTimestamp replaces the one EventReport filled in only
                        // when it is non-empty. An empty value keeps the generated timestamp.
                        if (TextUtils.isEmpty(event.localTimestamp)) {
                            return;
                        }
                        params.localTimestamp = event.localTimestamp;
                    }
                });
    }

    /**
     * Exposure entry point that carries the module and all three args. In the main process it goes
     * straight to UtPageTracker.commitPageEvent with no executor hop.
     */
    @Override
    public void trackExposure(String pageName, JSONObject args, String module, String arg1, String arg2, String arg3) {
        if (!utEnabled) {
            return;
        }
        // Outside the main process, the JSON args travel as their string form. Null args become ""
        // so the bundle never holds a null for key_args.
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_page_name", pageName);
            bundle.putString("key_arg1", arg1);
            bundle.putString("key_arg2", arg2);
            bundle.putString("key_arg3", arg3);
            bundle.putString("key_module", module);
            bundle.putString("key_args", args == null ? "" : args.toString());
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_EXPOSURE");
            return;
        }
        UtPageTracker.commitPageEvent(pageName, args, module, arg1, arg2, arg3);
    }

    @Override
    public void commitClick(String arg1) {
        commitClickEvent(arg1, null, null);
    }

    @Override
    public void commitClickWithProperties(String arg1, HashMap<String, String> properties) {
        commitClickEvent(arg1, properties, null);
    }

    /**
     * Shared worker for commitClick, commitClickWithProperties and commitClickEventForPage. An
     * empty value is dropped before any IPC or executor work.
     */
    @Override
    public void commitClickEvent(final String value, final HashMap<String, String> properties, final Page page) {
        if (!utEnabled) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_value", value);
            // The HashMap and Page are put as Serializable, so both types must serialise for the
            // IPC path to carry them.
            bundle.putSerializable("key_properties", properties);
            bundle.putSerializable("key_page", page);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_CLICK_EVENT");
            return;
        }
        // Click events run on the dedicated click executor, separate from the executor used by
        // commitTrace and trackEvent. The captured properties map is read when the task runs, not
        // at call time. Changes the caller makes before then will be included.
        UTThreadPools.getCommitClickExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String jsonStr;
                // A null map is passed as null rather than an empty JSONObject, so UTPageManager
                // sees "no properties" instead of "{}".
                if (properties == null) {
                    jsonStr = UTPageManager.getInstance().generateClickEvent(value, null, page, "");
                } else {
                    jsonStr = UTPageManager.getInstance().generateClickEvent(value,
                            new JSONObject(properties), page, "");
                }
                if (TextUtils.isEmpty(jsonStr)) {
                    return;
                }
                if (!MapUtils.isValidLog(jsonStr)) {
                    return;
                }
                // Every click log is queued with priority 0 and event id 2101, the same pair used
                // by trackClickEvent and commitClickEventV2.
                LogEntry logEntry = new LogEntry();
                logEntry.log = jsonStr;
                logEntry.priority = 0;
                logEntry.eventId = 2101;
                LogDispatcher.getInstance().dispatch(logEntry);
            }
        });
    }

    @Override
    public void commitClickEventForPage(String arg1, Page page) {
        commitClickEvent(arg1, null, page);
    }

    /**
     * Routes a builder-based trace. Ids 2101 and 2201 are redirected to the click and exposure
     * paths, and 2001 is ignored. Every other valid id is built into an EventReport on the commit
     * executor and logged with a configured priority.
     */
    @Override
    public void commitTrace(final TraceInfo.TraceBuilder builder) {
        if (!utEnabled) {
            return;
        }
        if (builder == null) {
            return;
        }
        // The process check comes before build. A secondary process sends the unbuilt builder, and
        // the main process side does the validation.
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_trace_info", builder);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_EVENT");
            return;
        }
        // A null build or an eventId of 0 or below stops here, before any routing.
        final TraceInfo info = builder.build();
        if (info == null) {
            return;
        }
        if (info.eventId <= 0) {
            return;
        }
        // Takes the click route and inherits its rules, such as the utEnabled check and the
        // empty-value drop. So a 2101 trace with an empty arg1 is discarded.
        if (info.eventId == 2101) {
            commitClickWithProperties(info.arg1, info.args);
            return;
        }
        // Traces with id 2001 are accepted and then dropped without producing a log.
        if (info.eventId == 2001) {
            return;
        }
        // The HashMap args are converted to a JSONObject (null stays null). The module is passed
        // as "" because TraceInfo carries none on this path.
        if (info.eventId == 2201) {
            trackExposure(info.page, info.args == null ? null : new JSONObject(info.args), "", info.arg1, info.arg2, info.arg3);
            return;
        }
        // EventValidator has the last say for the remaining ids. A rejected trace produces no log.
        if (!EventValidator.isValid(info)) {
            return;
        }
        // Priority is looked up synchronously from the current UTConfig before the task is queued.
        // A config change made later does not affect this event.
        final int priority = UtConfigs.getEventPriority(String.valueOf(info.eventId), UTConfigManager.getInstance().getParams().config);
        // 在子线程中上报
        UTThreadPools.getCommitExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Same EventReport construction as buildEventLog, but with TraceInfo's HashMap
                // args wrapped into a JSONObject inside the worker thread.
                String errorJson = EventReport.create()
                        .setEventId2(String.valueOf(info.eventId))
                        .setPage(info.page)
                        .setArg12(info.arg1)
                        .setArg22(info.arg2)
                        .setArg3(info.arg3)
                        .setArgs2(info.args == null ? null : new JSONObject(info.args))
                        .fillDeviceInfo()
                        .report(new PayloadModifier() {
                            @Override
                            public void modify(EventReport.CommonParams params) {
                                if (TextUtils.isEmpty(info.localTimestamp)) {
                                    return;
                                }
                                params.localTimestamp = info.localTimestamp;
                            }
                        });
                // A log that MapUtils.isValidLog rejects is dropped before dispatch.
                if (!MapUtils.isValidLog(errorJson)) {
                    return;
                }
                // IMMEDIATELY overrides the configured priority with 0. For example, a configured
                // priority of 3 becomes 0 for an IMMEDIATELY trace, and stays 3 otherwise.
                LogDispatcher.getInstance().logEventWithPriority(info.eventId, errorJson,
                        info.type == ReportType.IMMEDIATELY ? 0 : priority);
            }
        });
    }

    /**
     * Builds once to reject null or negative-id traces early, then reuses commitTrace. Unlike
     * commitTrace, an id of 0 passes this first check.
     */
    @Override
    @Deprecated
    public void fastCommitTrace(TraceInfo.TraceBuilder builder) {
        if (!utEnabled) {
            return;
        }
        if (builder == null) {
            return;
        }
        final TraceInfo info = builder.build();
        if (info == null) {
            return;
        }
        if (info.eventId < 0) {
            return;
        }
        // The bundle carries the builder, not the built TraceInfo, and uses its own fast action
        // string.
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_trace_info", builder);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_FAST_COMMIT_EVENT");
            return;
        }
        // Setting IMMEDIATELY on the builder makes commitTrace dispatch with priority 0.
        // commitTrace builds the builder a second time.
        commitTrace(builder.setReportType(ReportType.IMMEDIATELY));
    }

    /**
     * Passes an empty JSONObject rather than null. An IPC forward therefore carries "{}" as
     * key_properties, and the page manager receives an object.
     */
    @Override
    public void trackClick(String value) {
        trackClickEvent(value, new JSONObject());
    }

    /**
     * A null map stays null, so the IPC forward sends "" for key_properties.
     */
    @Override
    public void trackClickWithProperties(String value, Map<String, Object> properties) {
        trackClickEvent(value, properties == null ? null : MapUtils.toJsonObject(properties));
    }

    /**
     * JSON-argument twin of commitClickEvent. It uses the same empty-value drop, IPC action and
     * click-executor path, and has no Page argument.
     */
    @Override
    public void trackClickEvent(final String value, final JSONObject properties) {
        if (!utEnabled) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Properties travel as a JSON string. A null object becomes "", which differs from the
        // "{}" sent by trackClick.
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_value", value);
            bundle.putString("key_properties", properties == null ? "" : properties.toString());
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_CLICK_EVENT");
            return;
        }
        // The JSONObject is passed to UTPageManager as is, with a null page and an empty module.
        UTThreadPools.getCommitClickExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String jsonStr = UTPageManager.getInstance().generateClickEvent(value, properties, null, "");
                if (TextUtils.isEmpty(jsonStr)) {
                    return;
                }
                if (!MapUtils.isValidLog(jsonStr)) {
                    return;
                }
                LogEntry logEntry = new LogEntry();
                logEntry.log = jsonStr;
                logEntry.priority = 0;
                logEntry.eventId = 2101;
                LogDispatcher.getInstance().dispatch(logEntry);
            }
        });
    }

    @Override
    public void trackClickEventWithModule(String arg1, JSONObject args, String module) {
        commitClickEventV2(arg1, args, "", module);
    }

    /**
     * Click path that carries both page name and module. In the main process it uses
     * UTPageManager.generateClickEventV2 instead of generateClickEvent.
     */
    @Override
    public void commitClickEventV2(final String value, final JSONObject properties, final String page, final String module) {
        if (!utEnabled) {
            return;
        }
        // This sends the same action string as trackClickEvent, with extra key_page and key_module
        // entries in the bundle.
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_value", value);
            bundle.putString("key_properties", properties == null ? "" : properties.toString());
            bundle.putString("key_page", page);
            bundle.putString("key_module", module);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_CLICK_EVENT");
            return;
        }
        UTThreadPools.getCommitClickExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The page is given here as a name string, not a Page object.
                String jsonStr = UTPageManager.getInstance().generateClickEventV2(value, properties, page, module);
                if (TextUtils.isEmpty(jsonStr)) {
                    return;
                }
                if (!MapUtils.isValidLog(jsonStr)) {
                    return;
                }
                LogEntry logEntry = new LogEntry();
                logEntry.log = jsonStr;
                logEntry.priority = 0;
                logEntry.eventId = 2101;
                LogDispatcher.getInstance().dispatch(logEntry);
            }
        });
    }

    /**
     * UTEventInfo version of commitTrace. It routes ids 2101 and 2201, drops 2001, and otherwise
     * builds and logs on the commit executor, this time including the module.
     */
    @Override
    public void trackEvent(final UTEventInfo info) {
        if (!utEnabled) {
            return;
        }
        if (info == null) {
            return;
        }
        // Forwarding happens before any id check, so even an eventId of 0 or below is sent to
        // UTIpcClient from a secondary process.
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_event_id", info.eventId);
            bundle.putString("key_page", info.page);
            bundle.putString("key_arg1", info.arg1);
            bundle.putString("key_arg2", info.arg2);
            bundle.putString("key_arg3", info.arg3);
            bundle.putString("key_module", info.module);
            bundle.putString("key_args", info.args == null ? "" : info.args.toString());
            bundle.putString("key_localTimestamp", info.localTimestamp);
            bundle.putBoolean("key_success", info.success);
            // The report type is flattened to an int for the bundle: IMMEDIATELY becomes 0 and
            // every other type becomes 1.
            bundle.putInt("key_report_type", info.type == ReportType.IMMEDIATELY ? 0 : 1);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_EVENT");
            return;
        }
        // The id checks start here, after the process check, in contrast to commitTrace. In the
        // main process, ids of 0 or below end here.
        if (info.eventId <= 0) {
            return;
        }
        if (info.eventId == 2101) {
            commitClickEventV2(info.arg1, info.args, info.page, info.module);
            return;
        }
        if (info.eventId == 2001) {
            return;
        }
        if (info.eventId == 2201) {
            // The JSONObject args and the module are passed through unchanged, unlike commitTrace,
            // which converts a map and sends an empty module.
            trackExposure(info.page, info.args, info.module, info.arg1, info.arg2, info.arg3);
            return;
        }
        if (!EventValidator.isValid(info)) {
            return;
        }
        // As in commitTrace, the priority comes from the config snapshot at call time.
        final int priority = UtConfigs.getEventPriority(String.valueOf(info.eventId), UTConfigManager.getInstance().getParams().config);
        // 在子线程中上报
        UTThreadPools.getCommitExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Same construction as commitTrace, except that args are already JSON and the
                // module is written through setReserve2.
                String errorJson = EventReport.create()
                        .setEventId2(String.valueOf(info.eventId))
                        .setPage(info.page)
                        .setArg12(info.arg1)
                        .setArg22(info.arg2)
                        .setArg3(info.arg3)
                        .setArgs2(info.args)
                        .setReserve2(info.module)
                        .fillDeviceInfo()
                        .report(new PayloadModifier() {
                            @Override
                            public void modify(EventReport.CommonParams params) {
                                if (TextUtils.isEmpty(info.localTimestamp)) {
                                    return;
                                }
                                params.localTimestamp = info.localTimestamp;
                            }
                        });
                if (!MapUtils.isValidLog(errorJson)) {
                    return;
                }
                LogDispatcher.getInstance().logEventWithPriority(info.eventId, errorJson,
                        info.type == ReportType.IMMEDIATELY ? 0 : priority);
            }
        });
    }

    /**
     * Forwards to UtPageTracker.recordPageLeave with fixed flags false and true. It has no enabled
     * or process check.
     */
    @Override
    public void trackPageView(String pageName) {
        UtPageTracker.recordPageLeave(pageName, false, true);
    }

    /**
     * In the main process this calls UtPageTracker.commitPageEnter with the user id and phone
     * number. Elsewhere it uses the shared login action.
     */
    @Override
    @Deprecated
    public void commitUserLogin(String userId, String phoneNumber) {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_user_id", userId);
            bundle.putString("key_user_phone_number", phoneNumber);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGIN");
            return;
        }
        UtPageTracker.commitPageEnter(userId, phoneNumber);
    }

    /**
     * Uses the same IPC action as commitUserLogin, but the bundle adds key_format_user_id. In the
     * main process it calls commitPageEnterWithArg3.
     */
    @Override
    public void commitUserLoginWithFormatId(String userId, String formatUserId, String phoneNumber) {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_user_id", userId);
            bundle.putString("key_user_phone_number", phoneNumber);
            bundle.putString("key_format_user_id", formatUserId);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGIN");
            return;
        }
        UtPageTracker.commitPageEnterWithArg3(userId, formatUserId, phoneNumber);
    }

    @Override
    @Deprecated
    public void commitUserRegister(String userId, String phoneNumber) {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_user_id", userId);
            bundle.putString("key_user_phone_number", phoneNumber);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_REGISTER");
            return;
        }
        UtPageTracker.commitPageLeaveEvent(userId, phoneNumber);
    }

    @Override
    @Deprecated
    public void commitUserLogout() {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            // The bundle is empty on purpose, because the action string alone identifies the
            // request.
            Bundle bundle = new Bundle();
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGOUT");
            return;
        }
        UtPageTracker.resetSession();
    }

    @Override
    @Deprecated
    public void commitCrash(Throwable throwable) {
        if (!utEnabled) {
            return;
        }
        commitCrashWithProperties(throwable, null);
    }

    /**
     * Crash logs go through the commit executor with fixed event number 1. Unlike the trace paths,
     * they skip MapUtils.isValidLog.
     */
    @Override
    @Deprecated
    public void commitCrashWithProperties(final Throwable throwable, final HashMap<String, String> properties) {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            // The Throwable is put as Serializable, so the IPC path depends on the exception and
            // its cause chain being serialisable.
            bundle.putSerializable("key_throwable", throwable);
            bundle.putSerializable("key_properties", properties);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_CRASH");
            return;
        }
        UTThreadPools.getCommitExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String errorJson;
                if (properties == null) {
                    // A null properties map becomes a null JSON argument. Otherwise the map is
                    // wrapped into a JSONObject inside the worker thread.
                    errorJson = UtEventFactory.buildErrorEvent(throwable, null);
                } else {
                    errorJson = UtEventFactory.buildErrorEvent(throwable, new JSONObject(properties));
                }
                LogDispatcher.getInstance().logEvent(1, errorJson);
            }
        });
    }

    /**
     * Builds a trace with event id 4002 and routes it through fastCommitTrace, so in the main
     * process it is logged with priority 0.
     */
    @Override
    @Deprecated
    public void commitPushArrive(String pushChannel, boolean isIgnore, HashMap<String, String> properties) {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_push_channel", pushChannel);
            bundle.putBoolean("isIgnore", isIgnore);
            bundle.putSerializable("key_properties", properties);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_ARRIVE");
            return;
        }
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
        builder.setEventId(4002);
        // String.valueOf turns a null channel into the literal "null" instead of leaving arg1
        // null. isIgnore is encoded in arg3, for example true becomes "1" and false becomes "0".
        builder.setArg1(String.valueOf(pushChannel));
        builder.setArg3(isIgnore ? "1" : "0");
        builder.setArgs(properties);
        fastCommitTrace(builder);
    }

    @Override
    @Deprecated
    public void commitPushDisplay(String pushChannel, HashMap<String, String> properties) {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_push_channel", pushChannel);
            bundle.putSerializable("key_properties", properties);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_DISPLAY");
            return;
        }
        // Same pattern as commitPushArrive with event id 4003 and no arg3.
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
        builder.setEventId(4003);
        builder.setArg1(String.valueOf(pushChannel));
        builder.setArgs(properties);
        fastCommitTrace(builder);
    }

    @Override
    @Deprecated
    public void commitPushOpen(String pushChannel, HashMap<String, String> properties) {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_push_channel", pushChannel);
            bundle.putSerializable("key_properties", properties);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_OPEN");
            return;
        }
        // Same pattern with event id 4004.
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
        builder.setEventId(4004);
        builder.setArg1(String.valueOf(pushChannel));
        builder.setArgs(properties);
        fastCommitTrace(builder);
    }

    /**
     * Map-based exposure in the main process: UtPageTracker.commitEventWithMap receives the page
     * name and properties, with an empty module and an empty extra arg.
     */
    @Override
    @Deprecated
    public void commitExposure(String pageName, HashMap<String, String> properties) {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_page_name", pageName);
            bundle.putSerializable("key_properties", properties);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_EXPOSURE");
            return;
        }
        UtPageTracker.commitEventWithMap(pageName, properties, "", "");
    }

    /**
     * The Activity and Fragment hooks below forward straight to UtPageTracker. They run without
     * the utEnabled or process checks used by the event methods.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        UtPageTracker.enterActivityPage(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        UtPageTracker.leaveActivityPage(activity);
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
        UtPageTracker.enterFragmentPage(fragment);
    }

    @Override
    public void onFragmentPaused(Fragment fragment) {
        UtPageTracker.leaveFragmentPage(fragment);
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        UtPageTracker.leaveFragmentByInstance(fragment, visible);
    }

    @Override
    public void commitPageExposure(String pageName, HashMap<String, String> properties) {
        commitExposure(pageName, properties);
    }

    /**
     * Resolves the current page name at call time and reuses commitExposure, including its IPC
     * forwarding.
     */
    @Override
    public void commitCurrentPageExposure(HashMap<String, String> pageProperties) {
        commitExposure(UTPageManager.getInstance().getCurrentPageName(), pageProperties);
    }

    @Override
    public void commitExposureWithModule(String pageName, HashMap<String, String> properties, String module) {
        commitExposureDetail(properties, pageName, module, "");
    }

    @Override
    public void commitExposureWithModuleAndArg(HashMap<String, String> properties, String arg1, String module) {
        commitExposureDetail(properties, arg1, "", module);
    }

    /**
     * Common worker for the module exposure variants. Its second parameter is the page name that
     * goes into key_page_name and into the first argument of commitEventWithMap. The fourth
     * parameter becomes key_arg1 and the last argument.
     */
    public void commitExposureDetail(HashMap<String, String> properties, String arg1, String module, String arg2) {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_page_name", arg1);
            bundle.putSerializable("key_properties", properties);
            bundle.putString("key_module_name", module);
            bundle.putString("key_arg1", arg2);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_EXPOSURE");
            return;
        }
        UtPageTracker.commitEventWithMap(arg1, properties, module, arg2);
    }

    @Override
    public void commitCurrentPageExposureWithModule(HashMap<String, String> properties, String module) {
        commitExposureWithModule(UTPageManager.getInstance().getCurrentPageName(), properties, module);
    }

    @Override
    public void trackExposureWithArgs(String pageName, JSONObject args) {
        trackExposureWithModule(pageName, args, "");
    }

    @Override
    public void trackCurrentPageExposure(JSONObject args) {
        trackExposureWithModule(UTPageManager.getInstance().getCurrentPageName(), args, "");
    }

    /**
     * JSON exposure in the main process via UtPageTracker.commitEventWithJson. Its third parameter
     * is passed as the module and sent as key_module_name.
     */
    @Override
    public void trackExposureWithModule(String pageName, JSONObject args, String arg1) {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_page", pageName);
            bundle.putString("key_args", args == null ? "" : args.toString());
            bundle.putString("key_module_name", arg1);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_EXPOSURE");
            return;
        }
        UtPageTracker.commitEventWithJson(pageName, args, arg1, "");
    }

    @Override
    public void trackCurrentPageExposureWithModule(JSONObject args, String module) {
        trackExposureWithModule(UTPageManager.getInstance().getCurrentPageName(), args, module);
    }

    @Override
    public void trackExposureWithArg(JSONObject args, String arg1, String module) {
        trackExposureDetail(args, arg1, "", module);
    }

    /**
     * JSON version of commitExposureDetail, using the same positional layout and the
     * ACTION_TRACK_EXPOSURE action.
     */
    public void trackExposureDetail(JSONObject args, String arg1, String module, String arg2) {
        if (!utEnabled) {
            return;
        }
        if (!MapUtils.isMainProcess(WDUT.getApplication())) {
            Bundle bundle = new Bundle();
            bundle.putString("key_page", arg1);
            bundle.putString("key_args", args == null ? "" : args.toString());
            bundle.putString("key_arg1", arg2);
            bundle.putString("key_module_name", module);
            UTIpcClient.send(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_EXPOSURE");
            return;
        }
        UtPageTracker.commitEventWithJson(arg1, args, module, arg2);
    }

    @Override
    public void commitUserLoginAlias(String userId, String phoneNumber) {
        commitUserLogin(userId, phoneNumber);
    }

    @Override
    public void commitUserLoginWithFormatIdAlias(String userId, String formatUserId, String phoneNumber) {
        commitUserLoginWithFormatId(userId, formatUserId, phoneNumber);
    }

    /**
     * These setters write straight to UserInfoCache without the utEnabled check, so user data is
     * kept even while tracking is off.
     */
    @Override
    public void setCustomProperties(String userId, String formatUserId, String startUpTimestamp) {
        UserInfoCache.getInstance().saveUserInfo(userId, formatUserId, startUpTimestamp);
    }

    @Override
    public void setCustomPropertiesV2(String userId, String formatUserId, String startUpTimestamp, String loginToken) {
        UserInfoCache.getInstance().saveFullInfo(userId, formatUserId, startUpTimestamp, loginToken);
    }

    @Override
    public void setCustomProperty(String response, String token) {
        UserInfoCache.getInstance().saveUserPhone(response, token);
    }

    @Override
    public void commitUserRegisterAlias(String userId, String phoneNumber) {
        commitUserRegister(userId, phoneNumber);
    }

    @Override
    public void commitUserLogoutAlias() {
        commitUserLogout();
    }

    @Override
    public void commitCrashAlias(Throwable throwable) {
        commitCrash(throwable);
    }

    @Override
    public void commitCrashWithPropertiesAlias(Throwable throwable, HashMap<String, String> properties) {
        commitCrashWithProperties(throwable, properties);
    }

    @Override
    public void commitPushArriveAlias(String pushChannel, boolean isIgnore, HashMap<String, String> properties) {
        commitPushArrive(pushChannel, isIgnore, properties);
    }

    @Override
    public void commitPushDisplayAlias(String pushChannel, HashMap<String, String> properties) {
        commitPushDisplay(pushChannel, properties);
    }

    @Override
    public void commitPushOpenAlias(String pushChannel, HashMap<String, String> properties) {
        commitPushOpen(pushChannel, properties);
    }

    /**
     * Writes only the in-memory params. Unlike setChannel, nothing is persisted, so the ids are
     * lost when the process restarts.
     */
    @Override
    public void setUserInfo(String userId, String formatUserId) {
        UTConfigManager.getInstance().getParams().userId = userId;
        UTConfigManager.getInstance().getParams().formatUserId = formatUserId;
    }

    /**
     * The channel is written both to the in-memory params and to UTPreferences under "channel".
     * The saved value survives process restarts.
     */
    @Override
    public void setChannel(String channel) {
        UTConfigManager.getInstance().getParams().channel = channel;
        UTPreferences.putString(WDUT.getApplication(), "channel", channel);
    }

    /**
     * The config is stored even when null. Only a non-null config changes the two volatile flags,
     * so setConfig(null) leaves tracking in its current state.
     */
    @Override
    public void setConfig(UTConfig config) {
        UTConfigManager.getInstance().getParams().config = config;
        if (config != null) {
            utEnabled = config.utEnabled;
            utReportEnabled = config.utReportEnabled;
        }
    }

    @Override
    public void setAppVersion(String appVersion) {
        UTConfigManager.getInstance().getParams().appVersion = appVersion;
    }

    @Override
    public String getAppVersion() {
        return UTConfigManager.getInstance().getParams().appVersion;
    }

    /**
     * An empty class name is ignored. An empty page name is still passed to the mapping table.
     */
    @Override
    public void setPageNameMapping(String pageClassName, String pageName) {
        if (TextUtils.isEmpty(pageClassName)) {
            return;
        }
        UTPageManager.getInstance().setPageNameToMappingTable(pageClassName, pageName);
    }

    /**
     * The mapping key is the fully qualified class name, matching what setPageNameMapping expects.
     * A null activity throws a NullPointerException here.
     */
    @Override
    public void setActivityPageName(Activity activity, String pageName) {
        UTPageManager.getInstance().setPageNameToMappingTable(activity.getClass().getName(), pageName);
    }

    @Override
    public void setFragmentPageName(Fragment fragment, String pageName) {
        UTPageManager.getInstance().setPageNameToMappingTable(fragment.getClass().getName(), pageName);
    }

    @Override
    public void addFilterPage(String pageClassName) {
        UTPageManager.getInstance().addFilterPageClassName(pageClassName);
    }

    /**
     * A cached CUID is delivered synchronously on the caller's thread. Otherwise the callback is
     * handed to reloadDeviceIdInfo and runs when that reload reports a value.
     */
    @Override
    public void requestCuid(final AccessCUIDCallback callback) {
        if (callback == null) {
            return;
        }
        String cuid = UTDeviceIdManager.getInstance().getCUID();
        if (TextUtils.isEmpty(cuid)) {
            // The outer callback is wrapped so the manager's DeviceIdCallback type never reaches
            // the caller.
            UTDeviceIdManager.getInstance().reloadDeviceIdInfo(WDUT.getApplication(), new UTDeviceIdManager.DeviceIdCallback() {
                @Override
                public void onCuidObtained(String cuid) {
                    callback.onReceive(cuid);
                }
            });
        } else {
            callback.onReceive(cuid);
        }
    }

    /**
     * Blocking-style version of requestCuid: when the cache is empty it starts a reload with no
     * callback. It then returns whatever the manager holds after that call.
     */
    @Override
    public String getCuid() {
        String cuid = UTDeviceIdManager.getInstance().getCUID();
        if (TextUtils.isEmpty(cuid)) {
            UTDeviceIdManager.getInstance().reloadDeviceIdInfo(WDUT.getApplication(), null);
        }
        return UTDeviceIdManager.getInstance().getCUID();
    }

    /**
     * A cached SUID is returned at once. When none is cached, the caller's callback receives the
     * value obtained through requestCuid.
     */
    @Override
    public void requestSuid(final AccessSUIDCallback callback) {
        if (callback == null) {
            return;
        }
        String suid = UTDeviceIdManager.getInstance().getSUID();
        if (!TextUtils.isEmpty(suid)) {
            callback.onReceive(suid);
            return;
        }
        requestCuid(new AccessCUIDCallback() {
            @Override
            public void onReceive(String cuid) {
                callback.onReceive(cuid);
            }
        });
    }

    @Override
    public String getSuid() {
        return UTDeviceIdManager.getInstance().getSUID();
    }

    @Override
    public String getOaid() {
        return UTDeviceIdManager.getInstance().getOAID();
    }

    @Override
    public String getSessionId() {
        return SessionManager.getInstance().getSessionId();
    }

    @Override
    public String getCurrentPageName2() {
        return UTPageManager.getInstance().getCurrentPageName();
    }

    @Override
    public Page getCurrentPage2() {
        return UTPageManager.getInstance().getCurrentPage();
    }

    @Override
    public String getActivityPageName2(Activity activity) {
        return UTPageManager.getInstance().getActivityPageName(activity);
    }

    @Override
    public String getFragmentPageName2(Fragment fragment) {
        return UTPageManager.getInstance().getFragmentPageName(fragment);
    }

    /**
     * Each call builds a new UTInfo snapshot from the DeviceInfo getters. Later changes to those
     * values are not reflected in an object already returned.
     */
    @Override
    public UTInfo getUtInfo() {
        UTInfo utInfo = new UTInfo();
        utInfo.appKey = DeviceInfo.getAppKey();
        utInfo.channel = DeviceInfo.getChannel();
        utInfo.latitude = DeviceInfo.getLatitude();
        utInfo.longitude = DeviceInfo.getLongitude();
        utInfo.patchVersion = DeviceInfo.getAppVersionSuffix();
        utInfo.userId = DeviceInfo.getUserId();
        utInfo.formatUserId = DeviceInfo.getFormatUserId();
        utInfo.phoneNumber = DeviceInfo.getPhoneNumber();
        return utInfo;
    }
}
