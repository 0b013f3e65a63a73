/*
 * Process utilities for Android: one method dumps every live thread's stack to a JSON string, and
 * another decides whether the calling process is the app's main process. On API 28 and later the
 * process name comes from Application.getProcessName; on older versions it comes from
 * ActivityThread.currentProcessName, reached through reflection. The ActivityThread is looked up
 * by three reflective routes in turn (the static field, the static method, then the Application's
 * loaded APK), and the first non-null result wins. Failures on the reflective path are logged and
 * become null or an empty name rather than exceptions.
 */
package com.jalnelix.android.lib.startup.api.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class ProcessUtils {

    /**
     * 对所有线程进行dump
     *
     * @return 以 "线程名.线程id" 为键的堆栈 JSON
     */
    public static String dumpThreadStacks() {
        // 收集信息
        Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
        // Thread.getAllStackTraces returns a snapshot, so threads started after this call are not
        // included, and the loop reads only this map.
        Set<Thread> sets=stackTraces.keySet();
        JSONObject object=new JSONObject();
        for(Thread thread:sets){
            StackTraceElement[] stacks= stackTraces.get(thread);
            // Skips a thread mapped to null; a thread with no frames still gets an entry with an
            // empty array.
            if(stacks!=null){
                JSONArray array=new JSONArray();
                for(StackTraceElement stack:stacks){
                    array.add(stack.toString());
                }
                // Appending the id separates threads that share a name, e.g. two threads named
                // "pool" with ids 12 and 13 become "pool.12" and "pool.13".
                object.put(thread.getName()+"."+thread.getId(),array);//name的重复的覆写
            }
        }
        return object.toString();
    }


    /**
     * 判断是不是主进程
     */
    public static boolean isMainProcess(Context context) {
        // A null context is logged and reported as not main, without looking up the process name.
        if (context == null) {
            StartUpLogger.INSTANCE.error("======> isMainProcess context == null");
            return false;
        }
        String processName = getProcessName(context);
        // An unknown name (null, or "" from the reflective path) counts as not main rather than as
        // a match.
        if (TextUtils.isEmpty(processName)) {
            return false;
        }

        // The main process runs under the package name itself, e.g. "com.example" matches but
        // "com.example:push" does not.
        return context.getPackageName().equals(processName);
    }


    /**
     * 获取进程名称
     *
     * @return 进程名称
     */
    public static String getProcessName(Context context) {
        // Application.getProcessName is static and exists only from API 28, so older versions fall
        // back to reflection; the context is not used on this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        } else {
            return getProcessNameByReflection(context);
        }
    }

    /**
     * 通过反射 去获取进程名称
     *
     * @return 进程名称
     */
    public static String getProcessNameByReflection(Context context) {
        Object activityThread = getActivityThread(context);
        if (activityThread != null) {
            try {
                // currentProcessName is looked up as a public method on the object's runtime
                // class; any lookup or invocation failure prints the trace and yields "".
                Method getProcessName = activityThread.getClass().getMethod("currentProcessName");
                getProcessName.setAccessible(true);
                return (String) getProcessName.invoke(activityThread);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }


    /**
     * 获取ActivityThread对象
     */
    private static Object getActivityThread(Context context) {
        // The two static routes need no context, so the context is consulted only when both return
        // null.
        Object activityThread = getActivityThreadFromStaticField();
        if (activityThread != null) {
            return activityThread;
        }
        activityThread = getActivityThreadFromStaticMethod();
        if (activityThread != null) {
            return activityThread;
        }
        return getActivityThreadFromLoadedApk(context);
    }


    /**
     * 通过反射 去获取ActivityThread
     *
     * @return ActivityThread 对象
     */
    private static Object getActivityThreadFromStaticField() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Field sCurrentActivityThreadField = activityThreadClass.getDeclaredField("sCurrentActivityThread");
            sCurrentActivityThreadField.setAccessible(true);
            // Passing null reads the static field; a null value here sends getActivityThread on to
            // the next route.
            return sCurrentActivityThreadField.get(null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticField: " + e.getMessage());
        }
        return null;
    }

    /**
     * 通过反射 去获取ActivityThread
     *
     * @return ActivityThread 对象
     */
    private static Object getActivityThreadFromStaticMethod() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            return currentActivityThreadMethod.invoke(null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticMethod: " + e.getMessage());
        }
        return null;
    }

    /**
     * 通过反射 去获取ActivityThread
     *
     * @return ActivityThread 对象
     */
    private static Object getActivityThreadFromLoadedApk(Context context) {
        try {
            Class<?> applicationClass = Application.class;
            Field mLoadedApkField = applicationClass.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            // If context is not an Application, get throws IllegalArgumentException and the catch
            // returns null; a null mLoadedApk fails on the next line and ends the same way.
            Object mLoadedApk = mLoadedApkField.get(context);
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            return mActivityThreadField.get(mLoadedApk);
        } catch (Exception e) {
            Log.e("UtilsActivityLifecycle", "getActivityThreadInLoadedApkField: " + e.getMessage());
        }
        return null;
    }

}
