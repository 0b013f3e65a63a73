/*
 * Wraps the shared WdUpdate SDK instance to check for new app versions, cache the latest result
 * and decide when to show the upgrade window. Results reach the app in one of two ways:
 * checkNewVersion routes them into onReceiveUpdateInfo, and setUpdatePlugInListener maps them to
 * the UPDATE_* codes. onReceiveUpdateInfo stores the response as JSON under "update_info",
 * together with per-version popup counters and flags. loadUpdateInfo, checkUpdateReminder and
 * getUpdateVersion read that cache back. The static block turns automatic popups off, which leaves
 * the popup decision to onReceiveUpdateInfo, and initialize sets the layout and the notification
 * callback.
 */
package com.jalnelix.android.wdb.wdbupdate;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.utils.AppUtils;
import com.fenvolin.qualator.buyer.push.PushTipDialogActivity;
import com.fenvolin.qualator.buyer.util.Builder;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.wdupdate.lib.WdUpdate;
import com.jalnelix.wdupdate.lib.download.DownloadCallback;
import com.jalnelix.wdupdate.lib.update.UpdateListener;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.util.UpdateUtil;

import org.json.JSONObject;

/**
 * 版本升级外观
 */
public class WdUpdateFacade {

    /**
     * Codes passed to IUpdatePlugInListener.onUpdateReturn by the listener built in
     * setUpdatePlugInListener.
     */
    public static final int UPDATE_NO_NEW = 1;
    public static final int UPDATE_HAS_NEW = 2;
    public static final int UPDATE_INFO_GET_FAIL = 0;

    /**
     * Prefix of the per-version reminder flag, so version 2.0 uses the key update_mention_2.0. It
     * is separate from the global "update_mention" flag written by showWhitePoint.
     */
    public static final String UPDATE_MENTION = "update_mention_";

    private static final Logger logger = LogUtil.getLogger();
    //升级结果监听
    private static IUpdatePlugInListener updatePlugInListener;
    /**
     * One SDK instance shared by every method here, so listener and popup settings made by one
     * caller apply to all of them.
     */
    private static WdUpdate wdUpdate = WdUpdate.getInstance();
    /**
     * Equals 86,400,000 ms. It is declared long, so 7 * dayMs in onReceiveUpdateInfo is computed
     * in long arithmetic and gives 604,800,000.
     */
    private static final long dayMs = 1000 * 60 * 60 * 24;

    static {
        // Runs once on class load, before initialize or any update call, so the debug and popup
        // settings are in place for the first check.
        wdUpdate.setDebug(!Builder.isRelease()); // 设置是否是debug模式
        wdUpdate.setUpdateAutoPopup(false); // 设置成手动调用升级
    }

    /**
     * 初始化SDK
     */
    public static void initialize(Application application) {
        wdUpdate.initialize(application);
        wdUpdate.setUpdateLayout(R.layout.lib_update_activity_layout);
        // When the SDK invokes onFinished on this callback, a tip dialog points the user to the
        // notification settings to follow download progress. The captured application is used as
        // its context.
        wdUpdate.setOpenNotification(new DownloadCallback() {
            @Override
            public void onFinished() {
                PushTipDialogActivity.showNow("前往“设置-通知”，打开通知开关看到升级进度～",
                        application, "3");
            }
        });


    }


    /**
     * 检测升级
     */
    public static void update() {
        wdUpdate.update();
    }


    /**
     * 手动点击检测升级
     */
    public static void updateManual() {
        wdUpdate.update(true);
    }


    /**
     * 检测升级状态
     *
     * @param context
     */
    public static void checkNewVersion(final Context context) {
        final String version = AppUtils.getAppVersion(context);
        final UpdateResponse updateResponse = loadUpdateInfo(context);
        // The global flag is reset on every check and is set again by onReceiveUpdateInfo only for
        // a response with updateType 1 or 2.
        showWhitePoint(context, false);
        // A cached versionName equal to the installed version means the advertised version is now
        // installed. Its reminder flag is cleared, and clearUpdateInfo drops the cache and popup
        // counters.
        if (updateResponse != null) {
            if (version.equals(updateResponse.versionName)) {
                updateReminder(context, updateResponse.versionName, false);

                clearUpdateInfo(context);
                logger.d("has update to newest version");
            }
        }
        // The listener is set before update() is called, so the result of this check goes to
        // onReceiveUpdateInfo.
        wdUpdate.setUpdateListener(new UpdateListener() {
            @Override
            public void onUpdate(int i, UpdateResponse updateResponse) {
                onReceiveUpdateInfo(context, wdUpdate, i, updateResponse);
            }
        });
        wdUpdate.update();
    }


    /**
     * 检测下载
     */
    public static void downloadFile(String downUrl) {
        UpdateUtil.showUpdateForUrl(downUrl);
    }


    public static void setUpdateAutoPopup(boolean autoPopup) {
        wdUpdate.setUpdateAutoPopup(autoPopup);

    }

    public static void setDebug(boolean debug) {
        wdUpdate.setDebug(debug); // 设置是否是debug模式
    }

    public static void setUpdatePlugInListener(IUpdatePlugInListener listener) {
        // Null clears both the stored listener and the SDK listener.
        if (listener == null) {
            updatePlugInListener = null;
            wdUpdate.setUpdateListener(null);
        } else {
            updatePlugInListener = listener;
            // Net mapping of SDK results: a null response gives UPDATE_NO_NEW, code 500 gives
            // UPDATE_INFO_GET_FAIL, codes 1 and 2 give UPDATE_HAS_NEW, and every other code,
            // including 0, gives UPDATE_NO_NEW whatever the APK fields hold.
            wdUpdate.setUpdateListener(new UpdateListener() {
                @Override
                public void onUpdate(int i, UpdateResponse updateResponse) {
                    if (updateResponse == null) {
                        updatePlugInListener.onUpdateReturn(UPDATE_NO_NEW);
                    } else {
                        if (i == 500) {//错误
                            updatePlugInListener.onUpdateReturn(UPDATE_INFO_GET_FAIL);
                        } else if (i == 2 || i == 1) {
                            updatePlugInListener.onUpdateReturn(UPDATE_HAS_NEW);
                        } else {
                            if (i != 0 && !TextUtils.isEmpty(updateResponse.apkUrl) && updateResponse.apkSize != 0) {
                                updatePlugInListener.onUpdateReturn(UPDATE_NO_NEW);
                            } else {
                                updatePlugInListener.onUpdateReturn(UPDATE_NO_NEW);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * 检测到有升级时先弹出
     * <p/>
     * 1.当用户在当前版本 升级弹出框被弹出2次 并且两次间隔时间 大于等于 7天时
     * <p/>
     * 2.有强制升级弹出框
     *
     * @param context
     * @param updateResponse
     */
    private static void onReceiveUpdateInfo(Context context, WdUpdate wdUpdate, int i, UpdateResponse updateResponse) {
        // Codes 500 and 0 return before anything is cached, so the previous update_info and
        // counters stay as they were.
        if (i == 500) return;
        if (i == 0) return;

        // Every other code overwrites the cached response, even when the popup is suppressed
        // below.
        saveUpdateInfo(context, updateResponse);


        // The counter and timestamp are keyed by the offered version, so a newer version starts
        // again at count 0. A missing timestamp defaults to the current time.
        final int count = FileUtil.loadInt(context, "version_count_" + updateResponse.versionName, 0);
        final long lastTime = FileUtil.loadLong(context, "version_time_" + updateResponse.versionName, "" + System.currentTimeMillis());
        // Types 1 and 2 raise both the global flag and the per-version reminder; other types leave
        // both flags unchanged here.
        if (updateResponse.updateType == 1
                || updateResponse.updateType == 2) {
            showWhitePoint(context, true);
            updateReminder(context, updateResponse.versionName, true);
        }


        // Type 2 bypasses this limit. For other types, count 0 or 1 shows the window, and count 3
        // or more never shows it again for that version. With count 2 the window shows only if the
        // last popup was at least 7 days ago: after 3 days it returns, and after 8 days it shows
        // and the count becomes 3.
        if (updateResponse.updateType != 2 &&
                (count > 2 || (count == 2 && (System.currentTimeMillis() - lastTime < (7 * dayMs))))) {
            return;
        }

        // In the background nothing is shown and the counter is not incremented, so a skipped
        // popup does not count toward the limit.
        if (AppForegroundChecker.isForeground(context)) {
            FileUtil.saveInt(context, "version_count_" + updateResponse.versionName, (count + 1));
            FileUtil.saveLong(context, "version_time_" + updateResponse.versionName, System.currentTimeMillis());
            showUpdateInfo(context, updateResponse);
        }
    }


    /**
     * Reads the JSON written by saveUpdateInfo and returns null when nothing is stored. It also
     * returns null when any key is missing or the JSON is invalid, because the response is created
     * only after all six fields are read.
     */
    public static UpdateResponse loadUpdateInfo(Context context) {
        final String jsonString = FileUtil.loadString(context, "update_info");
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        UpdateResponse updateResponse = null;
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            final long length = jsonObject.getLong("sizeof");
            final String url = jsonObject.getString("url");
            final String des = jsonObject.getString("description");
            final int updateType = jsonObject.getInt("updateType");
            final String versionName = jsonObject.getString("version_name");
            final String title = jsonObject.getString("title");

            updateResponse = new UpdateResponse();
            updateResponse.apkSize = length;
            updateResponse.apkUrl = url;
            updateResponse.description = des;
            updateResponse.updateType = updateType;
            updateResponse.versionName = versionName;
            updateResponse.title = title;
        } catch (final Exception e) {
            logger.e("parse update info error", e);
        }
        return updateResponse;

    }

    private static void showUpdateInfo(Context context, final UpdateResponse updateResponse) {
        wdUpdate.showUpdateWindow(updateResponse);
    }


    /**
     * Key names must match those read in loadUpdateInfo. If building the JSON throws, the initial
     * value is saved, which loadUpdateInfo reports as null.
     */
    private static void saveUpdateInfo(final Context context, final UpdateResponse updateResponse) {
        String jsonUpdate = "";
        try {
            final JSONObject object = new JSONObject();
            object.put("description", updateResponse.description);
            object.put("url", updateResponse.apkUrl);
            object.put("version_name", updateResponse.versionName);
            object.put("sizeof", updateResponse.apkSize);
            object.put("updateType", updateResponse.updateType);
            object.put("title", updateResponse.title);
            jsonUpdate = object.toString();
        } catch (final Exception e) {
            //Ignored.
        }
        FileUtil.saveString(context, "update_info", jsonUpdate);
    }

    /**
     * Counter keys are built from the installed version. The only caller, checkNewVersion, runs
     * this when that version equals the cached versionName, so these are the keys
     * onReceiveUpdateInfo wrote for it.
     */
    private static void clearUpdateInfo(Context context) {
        FileUtil.clearValue(context, "update_info");
        FileUtil.clearValue(context, "update_mention");
        FileUtil.clearValue(context, "update_metion"); //如果老用户有update_metion标，在这里清掉
        FileUtil.clearValue(context, "version_count_" + AppUtils.getAppVersion(context));
        FileUtil.clearValue(context, "version_time_" + AppUtils.getAppVersion(context));
    }


    private static void showWhitePoint(Context context, final boolean show) {
        FileUtil.saveBoolean(context, "update_mention", show);
    }

    /**
     * True only when a response is cached and the reminder flag for its versionName is set;
     * otherwise false.
     */
    public static boolean checkUpdateReminder(final Context context) {
        final UpdateResponse updateResponse = loadUpdateInfo(context);
        if (updateResponse != null && !TextUtils.isEmpty(updateResponse.versionName)) {
            return FileUtil.loadBoolean(context, UPDATE_MENTION + updateResponse.versionName, false);
        }
        return false;
    }

    /**
     * Returns the cached versionName, or an empty string when nothing is cached or the name is
     * empty.
     */
    public static String getUpdateVersion(Context context) {
        String version = "";
        UpdateResponse response = loadUpdateInfo(context);
        if (response != null && !TextUtils.isEmpty(response.versionName)) {
            version = response.versionName;
        }
        return version;
    }

    /**
     * Sets or clears the per-version flag read by checkUpdateReminder.
     */
    private static void updateReminder(final Context context, final String versionName, final boolean hasUpdate) {
        FileUtil.saveBoolean(context, UPDATE_MENTION + versionName, hasUpdate);
    }


}
