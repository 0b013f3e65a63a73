/*
 * Serves the Flutter channel wd_buyer_settings with the buyer app's settings actions: clearing and
 * sizing caches, toggling clipboard reading, checking for or launching updates, opening feedback,
 * fetching the unread feedback count, and storing the personalized ad recommendation choice.
 * register binds a handler holding the application context, and onSafeMethodCall dispatches on the
 * method name. Most branches reply before returning, while getFeedbackInfo and hasUpdate reply
 * later from callbacks. Debug tools and the clipboard privacy manager are reached by reflection,
 * so a missing class ends in a null or default reply. The ad choice lives in private
 * SharedPreferences, and every change is also announced by a broadcast limited to this app's
 * package.
 */
package com.jalnelix.flutter.buyer_setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.evaluate.MarketLaunchHelper;
import com.jalnelix.android.wdb.search.util.SearchCacheAgent;
import com.jalnelix.android.wdb.wdbupdate.IUpdatePlugInListener;
import com.jalnelix.android.wdb.wdbupdate.WdUpdateFacade;
import com.jalnelix.flutter.hybridrouter.PageRouter;
import com.jalnelix.flutter.hybridrouter.page.RouterPage;
import com.qualator.wdimage.imagelib.util.WdImageCacheManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import melrelor.flutter.SafeMethodCallHandler;

public class SettingsHandler extends SafeMethodCallHandler {

    /**
     * Action, extra keys and operation values of the compliance broadcast built in
     * sendComplianceBroadcast; a receiver has to match these strings exactly.
     */
    private static final String AD_COMPLIANCE_ACTION = "com.fenvolin.qualator.buyer.AD_COMPLIANCE";
    private static final String EXTRA_OPERATION = "operation";
    private static final String EXTRA_ENABLED = "enabled";
    private static final String OP_UPDATE_RECOMMENDATION = "update_recommendation";
    private static final String OP_OPEN_PRIVACY = "open_privacy";
    /**
     * Preference file and key shared by the reader and the writer of the recommendation flag, so
     * both see the same value.
     */
    private static final String AD_COMPLIANCE_PREFS = "tobid_ad_compliance";
    private static final String PREF_PERSONALIZED_RECOMMENDATION = "personalized_recommendation_enabled";

    private final Context context;

    public static void register(FlutterPlugin.FlutterPluginBinding binding) {
        new MethodChannel(binding.getBinaryMessenger(), "wd_buyer_settings")
                .setMethodCallHandler(new SettingsHandler(binding.getApplicationContext()));
    }

    public SettingsHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onSafeMethodCall(MethodCall call, SafeResult result) {
        switch (call.method) {
            case "toDebug":
                try {
                    // Reflection lets this build run without the debug class. If the class or
                    // method is absent, the exception is swallowed and the call still replies with
                    // null.
                    Class wdbDebug = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug");
                    Method toDebug;
                    toDebug = wdbDebug.getMethod("toDebug", Context.class);
                    toDebug.setAccessible(true);
                    toDebug.invoke(null, context.getApplicationContext());
                } catch (Exception e) {
                }
                result.success(null);
                break;
            case "cleanCache":
                // Clears the image disk cache, the search cache and three FileUtil values, then
                // deletes the WDBuyer/second directory. That last step has its own try, so a
                // failure there is only printed and the call still replies with null.
                WdImageCacheManager.getInstance().clearDiskCaches();
                SearchCacheAgent.getInstance().clearAllCache(context);
                FileUtil.clearValue(context, "cache_banner");
                FileUtil.clearValue(context, "cache_wtg_jysq");
                FileUtil.clearValue(context, "home_first_load");

                try {
                    File filesDir = new File(getSecondCachePath(AppUtil.getAppContext()));
                    deleteRecursively(filesDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result.success(null);
                break;
            case "getCacheSize": {
                // Counts only the image disk cache, in bytes; the other stores cleared by
                // cleanCache are not included.
                long cacheSize = getCacheSize();
                result.success(cacheSize);
                break;
            }
            case "changeClipboardState":
                try {
                    Map<String, Object> map = call.arguments();
                    // Expects a map with a Boolean under "open". A missing key or a wrong type
                    // throws inside the try, and the call replies with null without changing the
                    // setting.
                    boolean open = (boolean) map.get("open");
                    if (open) {
                        enableClipboardReading();
                    } else {
                        disableClipboardReading();
                    }
                    result.success(null);
                } catch (Exception e) {
                    result.success(null);
                }
                break;
            case "readClipboardEnable":
                try {
                    boolean isEnabled = isReadClipboardEnabled();
                    result.success(isEnabled);
                } catch (Exception e) {
                    result.success(null);
                }
                break;
            case "requestUpdate":
                try {
                    Map<String, Object> map = call.arguments();
                    // toAndroidMarket chooses between opening a store app from the current page
                    // and running the in-app update check with its own popup.
                    boolean toAndroidMarket = (boolean) map.get("toAndroidMarket");
                    if (toAndroidMarket) {
                        RouterPage currentPage = PageRouter.getInstance().getCurrentPage();
                        // The store launch needs a foreground activity. With no current page, the
                        // call answers immediately and returns, skipping the rest of the case.
                        if (currentPage == null) {
                            result.success(null);
                            return;
                        }
                        MarketLaunchHelper.INSTANCE.startMarket(currentPage.getActivity());
                    } else {
                        // Auto popup is switched on so the manual check shows its dialog;
                        // hasUpdate switches it off for a silent check.
                        WdUpdateFacade.setUpdateAutoPopup(true);
                        WdUpdateFacade.updateManual();
                    }
                    result.success(null);
                } catch (Exception e) {
                    result.success(null);
                }
                result.success(null);
                break;
            case "getBuildNumber":
                try {
                    Class wdbDebug = Class.forName("com.jalnelix.android.wdb.debug.WDBDebug");
                    Method getBuildNumber;
                    getBuildNumber = wdbDebug.getMethod("getBuildNumber");
                    getBuildNumber.setAccessible(true);
                    // String.valueOf keeps the reply a string whatever type the method returns,
                    // and a null return becomes the text "null".
                    String buildNumber = String.valueOf(getBuildNumber.invoke(null));
                    result.success(buildNumber);
                } catch (Exception e) {
                    result.success(null);
                }
                break;
            case "toFeedback": {
                Nav.from(context).toUri("weidianbuyer://vdfb/feedback_list");
                result.success(null);
                break;
            }
            case "getFeedbackInfo":
                // Asks the remote API feedback.unreadFeedbackCount, version 1.0, for the count.
                // This case returns at once, and the reply comes later from one of the callbacks.
                ThorBuilder.newThorBuilder()
                        .setScope("houtu")
                        .setName("feedback.unreadFeedbackCount")
                        .setVersion("1.0")
                        .setCallbackOnUI(false)
                        .executeAsync(new ThorCallback<Integer>() {
                            @Override
                            public void onSuccess(ThorStatus thorStatus, Integer obj) {
                                notifyUnreadCount(thorStatus, obj);
                            }

                            public void notifyUnreadCount(ThorStatus status, Integer count) {
                                Map<String, Object> map = new HashMap<>();
                                // Negative counts are clamped to zero: -3 becomes 0 and 5 stays 5.
                                // The reply is a map holding the count under "unReadMessageCount".
                                map.put("unReadMessageCount", Math.max(0, count));
                                result.success(map);
                            }

                            @Override
                            public void onFailure(ThorException e) {
                                // A failed request answers with null rather than an error, so the
                                // Dart side gets null instead of a map.
                                result.success(null);
                            }
                        });
                break;
            case "hasUpdate":
                // The listener is installed before updateManual starts the check, and the boolean
                // reply is sent from onUpdateReturn, not from this case.
                WdUpdateFacade.setUpdatePlugInListener(new IUpdatePlugInListener() {
                    @Override
                    public void onUpdateReturn(int status) {
                        // status 2 means a newer version is available
                        if (status != 2) {
                            result.success(false);
                        } else {
                            result.success(true);
                        }
                    }
                });
                // Popup is disabled so this check only reports its status through the listener.
                WdUpdateFacade.setUpdateAutoPopup(false);
                WdUpdateFacade.updateManual();
                break;
            case "changePersonalizedAdRecommendation":
                try {
                    Map<String, Object> map = call.arguments();
                    // Expects a map with a Boolean under "enabled". Bad input is caught and
                    // answered with null, and nothing is stored or broadcast.
                    boolean enabled = (boolean) map.get("enabled");
                    setPersonalizedRecommendation(enabled);
                    result.success(null);
                } catch (Exception e) {
                    result.success(null);
                }
                break;
            case "openAdPrivacyView":
                // Carries only the operation extra, because sendComplianceBroadcast skips the
                // enabled extra when it is null.
                sendComplianceBroadcast(OP_OPEN_PRIVACY, null);
                result.success(null);
                break;
            case "isPersonalizedAdRecommendationEnabled":
                result.success(isPersonalizedRecommendationEnabled());
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Converts the KB string from the image cache manager to bytes. For example, "2.5" gives 2.5 *
     * 1024 = 2560. Text that does not parse, or null, makes parseDouble throw and returns 0.
     */
    private long getCacheSize() {
        String sizeWithKB = WdImageCacheManager.getInstance().getUsedDiskCacheSizeWithKB();
        double size = 0;
        try {
            size = Double.parseDouble(sizeWithKB);
        } catch (Exception e) {
            return 0L;
        }
        // The cast truncates toward zero, so 0.0005 KB (0.512 bytes) reports 0.
        return (long) (size * 1024);
    }

    private boolean isPersonalizedRecommendationEnabled() {
        SharedPreferences prefs = context.getSharedPreferences(AD_COMPLIANCE_PREFS, Context.MODE_PRIVATE);
        // Defaults to true, so recommendation counts as on until the user turns it off.
        return prefs.getBoolean(PREF_PERSONALIZED_RECOMMENDATION, true);
    }

    private void setPersonalizedRecommendation(boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(AD_COMPLIANCE_PREFS, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but a later read through the same preferences file
        // sees the new value at once.
        prefs.edit().putBoolean(PREF_PERSONALIZED_RECOMMENDATION, enabled).apply();
        sendComplianceBroadcast(OP_UPDATE_RECOMMENDATION, enabled);
    }

    private void sendComplianceBroadcast(String operation, Boolean enabled) {
        Intent intent = new Intent(AD_COMPLIANCE_ACTION);
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OPERATION, operation);
        // The enabled extra is added only for updates, so an open_privacy broadcast carries none.
        if (enabled != null) {
            intent.putExtra(EXTRA_ENABLED, enabled);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Depth-first: children are deleted first because a directory can only be removed once it is
     * empty. A path that does not exist is left alone.
     */
    public void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * Picks a base directory and appends WDBuyer/second; for example, /x/files becomes
     * /x/files/WDBuyer/second. Returns null when both candidate directories are null, and an empty
     * string if the lookup throws.
     */
    private String getSecondCachePath(Context appContext) {
        String cachePath = null;
        try {
            // Storage that is not removable counts as usable even when it is not reported as
            // mounted; otherwise the internal cache directory is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable()) {
                File externalCacheDir = appContext.getExternalFilesDir(null);
                if (externalCacheDir == null) {
                    externalCacheDir = appContext.getCacheDir();
                    if (externalCacheDir == null) {
                        return null;
                    }
                }
                cachePath = externalCacheDir.getAbsolutePath();
            } else {
                cachePath = appContext.getCacheDir().getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cachePath)) {
            return "";
        } else {
            return cachePath + '/' + "WDBuyer" + '/' + "second";
        }
    }

    /**
     * The privacy manager is a Kotlin companion object. The instance is read from the static
     * Companion field of the outer class, and the method is looked up on the nested $Companion
     * class and invoked on that instance.
     */
    private boolean isReadClipboardEnabled() {
        try {
            Class<?> clazz = Class.forName("com.yl.lib.sentry.hook.util.PrivacyClipBoardManager$Companion");
            Class<?> companionClass = Class.forName("com.yl.lib.sentry.hook.util.PrivacyClipBoardManager");
            Field companionField = companionClass.getField("Companion");
            Object companionInstance = companionField.get(null);

            Method isReadClipboardEnableMethod = clazz.getDeclaredMethod("isReadClipboardEnable");
            Object result = isReadClipboardEnableMethod.invoke(companionInstance);
            return (boolean) result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure reports clipboard reading as enabled.
            return true;
        }
    }

    /**
     * Uses the same companion lookup as isReadClipboardEnabled. Failures are only printed, so the
     * caller cannot tell whether the switch took effect.
     */
    private void enableClipboardReading() {
        try {
            Class<?> clazz = Class.forName("com.yl.lib.sentry.hook.util.PrivacyClipBoardManager$Companion");
            Class<?> companionClass = Class.forName("com.yl.lib.sentry.hook.util.PrivacyClipBoardManager");
            Field companionField = companionClass.getField("Companion");
            Object companionInstance = companionField.get(null);
            Method openReadClipboard = clazz.getDeclaredMethod("openReadClipboard");
            openReadClipboard.invoke(companionInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors enableClipboardReading but invokes closeReadClipboard.
     */
    private void disableClipboardReading() {
        try {
            Class<?> clazz = Class.forName("com.yl.lib.sentry.hook.util.PrivacyClipBoardManager$Companion");
            Class<?> companionClass = Class.forName("com.yl.lib.sentry.hook.util.PrivacyClipBoardManager");
            Field companionField = companionClass.getField("Companion");
            Object companionInstance = companionField.get(null);
            Method closeReadClipboard = clazz.getDeclaredMethod("closeReadClipboard");
            closeReadClipboard.invoke(companionInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
