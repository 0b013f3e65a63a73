/*
 * Runs the update check through AppContextHolder and keeps the result in preferences.
 * checkNewVersion clears the badge flag, drops a stored response once the installed version equals
 * its version name, registers a callback and starts the check. The callback stores each reported
 * response, sets the badge for update types 1 and 2 and may open the update screen. A per-version
 * count and timestamp in preferences limit how often that screen opens. The response is stored as
 * a JSON string that loadUpdateInfo parses back.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.utils.AppVersionUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.wdupdate.lib.AppContextHolder;
import com.jalnelix.wdupdate.lib.update.UpdateCallback;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;

import org.json.JSONObject;

public class UpdateUtil {
    private static final Logger logger = LogUtil.getLogger();
    /**
     * One day in milliseconds; the re-show wait is 7 * dayMs.
     */
    private static final long dayMs = 24 * 3600 * 1000L;

    static {
        // Runs once at class load: debug mode follows Builder.isDebug() and the feature flag is
        // switched off.
        AppContextHolder.getInstance().setDebug(Builder.isDebug());
        AppContextHolder.getInstance().setFeatureEnabled(false);
    }

    private static AppContextHolder wdUpdate = AppContextHolder.getInstance();

    public static void checkNewVersion(final Context context){
        String currentVersion = AppVersionUtil.getVersionName(context);
        UpdateResponse info = loadUpdateInfo(context);
        // The badge flag is reset on every check and set again only by the callback.
        showWhitePoint(context, false);
        // A stored response whose version equals the running one describes an update already
        // installed, so its stored data is cleared.
        if (info != null && currentVersion.equals(info.versionName)){
            clearUpdateInfo(context);
            logger.d("has update to newest version");
        }
        // Each call replaces the callback, which captures this call's context.
        wdUpdate.setUpdateCallback(new UpdateCallback() {
            @Override
            public void onUpdateReturn(int i, UpdateResponse updateResponse) {
                onReceiveUpdateInfo(context, wdUpdate, i, updateResponse);
            }
        });
        wdUpdate.checkUpdate();
    }

    private static void onReceiveUpdateInfo(Context context, AppContextHolder wdUpdate, int i, UpdateResponse updateResponse) {
        // Codes 0 and 500 are ignored: nothing is saved and neither the badge nor the screen is
        // shown.
        if (i != 500 && i != 0) {
            saveUpdateInfo(context, updateResponse);
            // Count and time are keyed by the reported version name, so a newer version starts
            // again at count 0. The current time is passed as the default for the time key.
            int lastShowCount = FileUtil.loadInt(context, "version_count_" + updateResponse.versionName, 0);
            long lastShowTime = FileUtil.loadLong(context, "version_time_" + updateResponse.versionName, System.currentTimeMillis() + "");

            if (
                //推荐更新或必须更新时显示提示点
                    updateResponse.updateType == 1
                            ||
                            updateResponse.updateType == 2
                    ){
                showWhitePoint(context, true);
            }


            // && binds tighter than ||, so type 2 opens the screen even in the background, while
            // the count rule applies only in the foreground. Stored counts 0 and 1 show it. At 2
            // it shows only seven days after the last show, and 3 or more never does, so the
            // screen opens at most three times per version.
            if (

                    //必须更新必须弹框
                            updateResponse.updateType == 2
                            ||
                            //没弹够2次则弹框
                            //弹够2次且超过7天再次弹框
                            (lastShowCount <= 2 && (lastShowCount != 2 || System.currentTimeMillis() - lastShowTime >= 7 * dayMs))
                    &&
                        AppUtil.isAppOnForeground(context)
                    ){
                // Count and time are written before routing, so the limit holds even if the screen
                // fails to open.
                FileUtil.saveInt(context, "version_count_" + updateResponse.versionName, lastShowCount+1);
                FileUtil.saveLong(context, "version_time_" + updateResponse.versionName, System.currentTimeMillis());
                showUpdateInfo(context, updateResponse);
            }
        }
    }

    /**
     * Keys must match saveUpdateInfo; a missing key makes a getter throw, which is logged, and
     * null is returned, as it is for an empty stored string.
     */
    public static UpdateResponse loadUpdateInfo(Context context) {
        UpdateResponse updateResponse = null;
        String info = FileUtil.loadString(context, "update_info", "");
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                long apkSize = jsonObject.getLong("sizeof");
                String downloadUrl = jsonObject.getString("url");
                String description = jsonObject.getString("description");
                int upgradeType = jsonObject.getInt("updateType");
                String version_name = jsonObject.getString("version_name");
                String title = jsonObject.getString("title");
                updateResponse = new UpdateResponse();
                updateResponse.apkSize = apkSize;
                updateResponse.apkUrl = downloadUrl;
                updateResponse.description = description;
                updateResponse.updateType = upgradeType;
                updateResponse.versionName = version_name;
                updateResponse.title = title;
            } catch (Exception e) {
                logger.e("parse update info error", e);
            }
        }

        return updateResponse;
    }

    /**
     * The response travels as a Serializable under "data". FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start the screen.
     */
    private static void showUpdateInfo(Context context, UpdateResponse response) {
        Bundle bd = new Bundle();
        bd.putSerializable("data", response);
        WDBRoute.update(context, Intent.FLAG_ACTIVITY_NEW_TASK, bd);
    }

    /**
     * If building the JSON throws, "" is stored, which loadUpdateInfo reads as no info.
     */
    private static void saveUpdateInfo(Context context, UpdateResponse updateResponse) {
        String info = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("description", updateResponse.description);
            jsonObject.put("url", updateResponse.apkUrl);
            jsonObject.put("version_name", updateResponse.versionName);
            jsonObject.put("sizeof", updateResponse.apkSize);
            jsonObject.put("updateType", updateResponse.updateType);
            jsonObject.put("title", updateResponse.title);

            info = jsonObject.toString();
        } catch (Exception e) {

        }

        FileUtil.saveString(context, "update_info", info);
    }

    private static void clearUpdateInfo(Context context) {
        FileUtil.clearValue(context, "update_info");
        FileUtil.clearValue(context, "update_mention");
        FileUtil.clearValue(context, "update_metion");
        // These keys use AppUtil.getAppVersion for the version part.
        FileUtil.clearValue(context, "version_count_" + AppUtil.getAppVersion(context));
        FileUtil.clearValue(context, "version_time_" + AppUtil.getAppVersion(context));
    }

    private static void showWhitePoint(Context context, boolean b) {
        FileUtil.saveBoolean(context, "update_mention", b);
    }
}
