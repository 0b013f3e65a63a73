/*
 * Collects process and app facts for the safe-mode feature and starts its repair service. Version
 * lookups go through the privacy proxy. The current process name comes from
 * Application.getProcessName on API 28 and later; on older releases it comes from the hidden
 * ActivityThread, found by three reflective fallbacks. isMainProcess compares that name with the
 * package name. startRepairService packs SafeModeConfigStore settings, the stack trace and
 * FileAccessObserver's accessed paths into a Bundle for SafeModeRepairService.
 */
package framework.safemode;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.safemode.WDSafeMode;
import com.jalnelix.android.lib.safemode.core.FileAccessObserver;
import com.jalnelix.android.lib.safemode.core.SafeModeConfigStore;
import com.jalnelix.android.lib.safemode.core.SafeModeRepairService;
import com.jalnelix.android.lib.sugar.api.trace.BpTrace;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SafeModeTools {

    /**
     * Throws so the utility class is never instantiated, even by reflection.
     */
    private SafeModeTools() {
        throw new RuntimeException("Stub!");
    }

    /**
     * 获取当前应用版本名称。
     *
     * @param context 上下文
     * @return 当前应用版本名称
     */
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 fetch the basic PackageInfo for this app's own package; a null result or any
            // exception falls through to "".
            PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(packageManager, context.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 获取当前应用版本号。
     *
     * @param context 上下文
     * @return 当前应用版本号
     */
    public static int getAppVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(packageManager, context.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 also stands for "unknown", covering a null PackageInfo or any exception.
        return 0;
    }

    public static boolean isMainProcess(Context context) {
        // method trace hooks: enter on start, exit before each return
        BpTrace.enter(5, 10, 3, "com.jalnelix.android.lib.safemode.tool.SafeModeTools", "isMainProcess",
                "(Landroid/content/Context;)Z");
        // A new return added here needs its own BpTrace.exit with index 3, matching the enter
        // call.
        if (context == null) {
            Log.e("SafeMode", "======> isMainProcess context == null");
            BpTrace.exit(10, 3, "com.jalnelix.android.lib.safemode.tool.SafeModeTools", "isMainProcess",
                    "(Landroid/content/Context;)Z");
            return false;
        }
        String processName = SafeModeTools.getProcessName(context);
        // An empty name, e.g. when reflection fails before API 28, counts as not the main process.
        if (TextUtils.isEmpty(processName)) {
            BpTrace.exit(10, 3, "com.jalnelix.android.lib.safemode.tool.SafeModeTools", "isMainProcess",
                    "(Landroid/content/Context;)Z");
            return false;
        }
        // The main process runs under the package name itself; a secondary process such as
        // "pkg:safe-mode" differs by its suffix and gives false.
        boolean isMain = context.getPackageName().equals(processName);
        BpTrace.exit(10, 3, "com.jalnelix.android.lib.safemode.tool.SafeModeTools", "isMainProcess",
                "(Landroid/content/Context;)Z");
        return isMain;
    }

    public static String getProcessName(Context context) {
        BpTrace.enter(5, 10, 4, "com.jalnelix.android.lib.safemode.tool.SafeModeTools", "getProcessName",
                "(Landroid/content/Context;)Ljava/lang/String;");
        // API 28 and later expose the name through a public method; older releases need the
        // reflective path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            BpTrace.exit(10, 4, "com.jalnelix.android.lib.safemode.tool.SafeModeTools", "getProcessName",
                    "(Landroid/content/Context;)Ljava/lang/String;");
            return processName;
        }
        String processName = SafeModeTools.getProcessNameCompat(context);
        BpTrace.exit(10, 4, "com.jalnelix.android.lib.safemode.tool.SafeModeTools", "getProcessName",
                "(Landroid/content/Context;)Ljava/lang/String;");
        return processName;
    }

    private static String getProcessNameCompat(Context context) {
        // Returns "" when no ActivityThread is found or when invoking currentProcessName fails.
        Object activityThread = SafeModeTools.findActivityThread(context);
        if (activityThread != null) {
            try {
                // Looks up the public currentProcessName method on the runtime class of the object
                // found.
                Method getProcessName = activityThread.getClass().getMethod("currentProcessName");
                getProcessName.setAccessible(true);
                return (String) getProcessName.invoke(activityThread);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static Object findActivityThread(Context context) {
        // Tries the static field first, then the static accessor, then the Application's
        // loaded-APK record. The first non-null result wins; null means all three failed.
        Object activityThread = SafeModeTools.getActivityThreadFromField();
        if (activityThread != null) {
            return activityThread;
        }
        activityThread = SafeModeTools.getActivityThreadFromMethod();
        if (activityThread != null) {
            return activityThread;
        }
        return SafeModeTools.getActivityThreadFromLoadedApk(context);
    }

    /**
     * sCurrentActivityThread
     */
    private static Object getActivityThreadFromField() {
        try {
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            Field activityThreadField = activityThreadClazz.getDeclaredField("sCurrentActivityThread");
            activityThreadField.setAccessible(true);
            // The field is static, so get receives null as its receiver.
            return activityThreadField.get(null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticField: " + e.getMessage());
        }
        return null;
    }

    /**
     * public static ActivityThread currentActivityThread()
     */
    private static Object getActivityThreadFromMethod() {
        try {
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClazz.getMethod("currentActivityThread");
            // The method is static, so invoke takes a null receiver and no arguments.
            return currentActivityThreadMethod.invoke(null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticMethod: " + e.getMessage());
        }
        return null;
    }

    /**
     * mActivityThread
     */
    private static Object getActivityThreadFromLoadedApk(Context context) {
        try {
            // The field is declared on Application, so context must be an Application instance.
            // Any other Context makes get throw, which is logged and gives null.
            @SuppressLint("PrivateApi") Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(context);
            // Reads mActivityThread from the loaded-APK object's own class.
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            return mActivityThreadField.get(mLoadedApk);
        } catch (Exception e) {
            Log.e("UtilsActivityLifecycle", "getActivityThreadInLoadedApkField: " + e.getMessage());
        }
        return null;
    }

    /**
     * Scans running app processes for one named package + ":safe-mode", e.g. "pkg:safe-mode". A
     * null context, a null process list or any other failure returns false.
     */
    public static boolean isSafeModeProcessRunning(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = PrivacyProxyCall.Proxy.getRunningAppProcesses(activityManager);
            String safeModeProcessName = context.getPackageName() + ":safe-mode";
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (safeModeProcessName.equals(processInfo.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Packs the current SafeModeConfigStore settings, the stack trace and FileAccessObserver's
     * accessed paths under fixed string keys. The bundle then goes to SafeModeRepairService along
     * with the Application held by WDSafeMode.
     */
    public static void startRepairService(String stackTrace) {
        Bundle bundle = new Bundle();

        bundle.putStringArrayList("white_list", SafeModeConfigStore
                .getInstance().getWhiteListPaths());

        // launch_enabled carries the repair flag; the safe-mode enabled flag is passed separately,
        // as the last argument of startRepairService.
        bundle.putBoolean("launch_enabled",
                SafeModeConfigStore.getInstance()

                        .isRepairEnabled());

        bundle.putString("stack_trace",

                stackTrace);


        // Paths FileAccessObserver has recorded, sent as the first-level repair file list.
        bundle.putStringArrayList("launch_first_level_repair_file_list", FileAccessObserver.getAccessedPaths());

        bundle.putStringArrayList("first_level_repair_actions",
                SafeModeConfigStore.getInstance().getFirstLevelRepairActions());

        bundle.putStringArrayList("second_level_repair_actions",
                SafeModeConfigStore.getInstance().getSecondLevelRepairActions());

        // The service is started with the Application held by WDSafeMode rather than with a
        // context supplied by the caller.
        SafeModeRepairService.startRepairService(WDSafeMode.getInstance().getApplication(),
                100, bundle,
                SafeModeConfigStore.getInstance().isEnabled());

    }
}
