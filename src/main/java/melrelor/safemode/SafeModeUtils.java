/*
 * Static helpers for the safe-mode module: version lookup, process identification, detecting the
 * ":safe-mode" process, device info, and recording a launch failure before the repair service
 * starts. On Android P and later the process name comes from Application.getProcessName. On older
 * versions it is read from ActivityThread, found by reflection through three fallbacks tried in
 * turn. saveLaunchDataAndRepair writes the failure text and config lists to a private file, then
 * starts SafeModeRepairService. Most helpers catch exceptions and return "", 0, false or null
 * instead of throwing.
 */
package melrelor.safemode;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.safemode.WDSafeMode;
import com.jalnelix.android.lib.safemode.core.FileAccessObserver;
import com.jalnelix.android.lib.safemode.core.SafeModeConfig;
import com.jalnelix.android.lib.safemode.core.SafeModeRepairService;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class SafeModeUtils {
    /**
     * Throws even if reached through reflection, so the class is used only through its static
     * methods.
     */
    private SafeModeUtils() {
        throw new RuntimeException("Stub!");
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        } else {
            try {
                // Package info is read through PrivacyProxyCall.Proxy rather than PackageManager
                // directly; null info or any exception yields an empty string.
                PackageInfo pInfo = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
                if (pInfo != null) {
                    return pInfo.versionName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        } else {
            try {
                // Same lookup as getVersionName; a null context, null info or exception yields 0.
                PackageInfo pInfo = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
                if (pInfo != null) {
                    return pInfo.versionCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            Log.e("SafeMode", "======> isMainProcess context == null");
            return false;
        } else {
            String processName = getProcessName(context);
            // The main process is the one named exactly as the package, so "pkg:safe-mode" is not
            // main; an empty name from a failed lookup also counts as not main.
            return TextUtils.isEmpty(processName) ? false : context.getPackageName().equals(processName);
        }
    }

    public static String getProcessName(Context context) {
        // Application.getProcessName exists only from API 28, so older versions fall back to
        // reflection.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : getProcessNameFallback(context);
    }

    private static String getProcessNameFallback(Context context) {
        Object activityThread = getActivityThread(context);
        if (activityThread != null) {
            try {
                // Any reflection failure here is printed and turned into an empty string.
                Method getProcessName = activityThread.getClass().getMethod("currentProcessName");
                getProcessName.setAccessible(true);
                return (String)getProcessName.invoke(activityThread);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Tries the static field sCurrentActivityThread, then the static method currentActivityThread,
     * then Application.mLoadedApk.mActivityThread; the first non-null result wins, and null comes
     * back when all three fail.
     */
    private static Object getActivityThread(Context context) {
        Object activityThread = getActivityThreadFromStaticField();
        if (activityThread != null) {
            return activityThread;
        } else {
            activityThread = getActivityThreadFromStaticMethod();
            if (activityThread != null) {
                return activityThread;
            } else {
                activityThread = getActivityThreadFromLoadedApk(context);
                return activityThread != null ? activityThread : null;
            }
        }
    }

    private static Object getActivityThreadFromStaticField() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Field field = activityThreadClass.getDeclaredField("sCurrentActivityThread");
            field.setAccessible(true);
            // The field is static, so it is read with a null receiver.
            return field.get((Object)null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticField: " + e.getMessage());
            return null;
        }
    }

    private static Object getActivityThreadFromStaticMethod() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentActivityThread");
            return method.invoke((Object)null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticMethod: " + e.getMessage());
            return null;
        }
    }

    private static Object getActivityThreadFromLoadedApk(Context context) {
        try {
            // The field is declared on Application, so the context passed in must be an
            // Application instance; any other context makes get throw, and the catch returns null.
            Field mLoadedApk = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApk.setAccessible(true);
            Object loadedApk = mLoadedApk.get(context);
            Field mActivityThread = loadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThread.setAccessible(true);
            return mActivityThread.get(loadedApk);
        } catch (Exception e) {
            Log.e("UtilsActivityLifecycle", "getActivityThreadInLoadedApkField: " + e.getMessage());
            return null;
        }
    }

    public static boolean isSafeModeProcessRunning(Context context) {
        try {
            // "activity" is the ACTIVITY_SERVICE key. The safe-mode process is the one named
            // "<package>:safe-mode". A null process list throws inside the try and the method
            // returns false.
            ActivityManager am = (ActivityManager)context.getSystemService("activity");
            List<ActivityManager.RunningAppProcessInfo> processes = PrivacyProxyCall.Proxy.getRunningAppProcesses(am);
            String safeModeProcessName = context.getPackageName() + ":safe-mode";
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

            while(iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = iterator.next();
                if (safeModeProcessName.equals(info.processName)) {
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

    public static void saveLaunchDataAndRepair(String sb) {
        Application application = WDSafeMode.getInstance().getApplication();
        // Does nothing when WDSafeMode has no application set.
        if (application == null) {
            return;
        } else {
            saveLaunchExceptionData(application, sb);
            Bundle bundle = new Bundle();
            bundle.putBoolean("launch_enabled", SafeModeConfig.getInstance().getLaunchEnabled());
            // The launch_enabled flag from SafeModeConfig travels to the repair service in the
            // bundle, and the file is written before the service is started.
            SafeModeRepairService.startRepairService(application, 100, bundle, SafeModeConfig.getInstance().getDebug());
        }
    }

    private static void saveLaunchExceptionData(Context context, String sb) {
        try {
            // The file sits in the app's internal files directory and is overwritten on each call.
            File dataFile = new File(context.getFilesDir(), "safe_mode_launch_data.dat");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dataFile))) {
            // Text longer than 102400 characters is cut to its first 102400 plus a "\n...
            // (truncated)" marker, so a 150000-character report is stored as 102400 characters and
            // the marker.
            if (sb != null && sb.length() > 102400) {
                sb = sb.substring(0, 102400) + "\n... (truncated)";
            }

            // Five objects go out in a fixed order (text, whitelist files, accessed paths,
            // first-level actions, second-level actions), and a reader must read them in that
            // order. A non-serializable object throws, the error is logged, and the file keeps
            // only what was already written.
            out.writeObject(sb);
            out.writeObject(SafeModeConfig.getInstance().getWhiteListFiles());
            out.writeObject(FileAccessObserver.getAccessedPaths());
            out.writeObject(SafeModeConfig.getInstance().getFirstLevelActions());
            out.writeObject(SafeModeConfig.getInstance().getSecondLevelActions());
            }
        } catch (Exception e) {
            SafeModeLog.log("saveLaunchExceptionData error: " + e.getMessage());
        }

    }
}
