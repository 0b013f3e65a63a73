/*
 * Finds the current process name and compares it with the package name to tell whether code runs
 * in the app's main process. On API 28 and higher it uses Application.getProcessName. On older
 * versions it obtains the ActivityThread object by reflection, trying a static field, then a
 * static method, then a field chain through the Application's loaded-apk object, and calls
 * currentProcessName on the first object found. Each reflective step reports its failure and
 * yields null or an empty name, so isMainProcess answers false whenever the name cannot be found.
 */
package melrelor.linkutil;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ProcessUtils2 {

    /**
     * 判断当前进程是否是主进程
     * Whether current process is main process.
     *
     * @param context 上下文 application context.
     * @return true：是主进程 yes, false：不是主进程 no.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            LinkLog.error("======> isMainProcess context == null");
            // A null context answers false instead of throwing.
            return false;
        }

        String processName = getProcessName(context);
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        // For example, with package "com.example.app" only process "com.example.app" is main;
        // "com.example.app:link", the name LinkUtils.getLinkProcessName builds, is not.
        return context.getPackageName().equals(processName);
    }

    /**
     * 获取进程名称
     */
    public static String getProcessName(Context context) {
        String processName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This static call needs no Context.
            processName = Application.getProcessName();
        } else {
            processName = getProcessNameViaThread(context);
        }
        return processName;
    }

    /**
     * 基于thread 获取进程名称
     */
    private static String getProcessNameViaThread(Context context){
        String processName = "";
        Object activityThread = getActivityThread(context);
        if(activityThread != null){
            try {
                Method mgetProcessName = activityThread.getClass().getMethod("currentProcessName");
                mgetProcessName.setAccessible(true);
                // The call takes no arguments; if it fails or returns null, isMainProcess treats
                // the name as missing.
                processName = (String) mgetProcessName.invoke(activityThread);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * 获取当前的 ActivityThread 对象
     */
    private static Object getActivityThread(Context context) {
        Object activityThread; // 第一种方式
        activityThread = getActivityThreadFromField();
        if(activityThread != null){
            return activityThread;
        }
        // The static method is tried only when the static field read failed or held null.
        activityThread = getActivityThreadFromMethod();
        if(activityThread != null){
            return activityThread;
        }

        activityThread = getActivityThreadFromLoadedApk(context);  // 第三种方式
        return activityThread;
    }

    private static Object getActivityThreadFromField(){
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Field field = activityThreadClass.getDeclaredField("sCurrentActivityThread");
            field.setAccessible(true);
            // get(null) reads the static field, which can be null; the caller then moves on to the
            // next way.
            return field.get(null);
        } catch (Exception e) {
            LinkLog.error("getActivityThreadInActivityThreadStaticField: " + e.getMessage());
            return null;
        }
    }

    private static Object getActivityThreadFromMethod(){
        try {
            Class<?> activityManagerClass = Class.forName("android.app.ActivityThread");
            Method method = activityManagerClass.getMethod("currentActivityThread");
            // invoke(null) is used because currentActivityThread is static.
            return method.invoke(null);
        } catch (Exception e) {
            LinkLog.error("getActivityThreadInActivityThreadStaticMethod: " + e.getMessage());
            return null;
        }
    }

    private static Object getActivityThreadFromLoadedApk(Context context){
        try {
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            // The field is declared on Application, so the context must be an Application
            // instance; any other context makes get throw, and null is returned.
            Object mLoadedApk = mLoadedApkField.get(context);
            // mActivityThread is looked up on the runtime class of the loaded-apk object.
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            return mActivityThreadField.get(mLoadedApk);
        } catch (Exception e) {
            LinkLog.error("getActivityThreadInLoadedApkField: " + e.getMessage());
            return null;
        }
    }



}
