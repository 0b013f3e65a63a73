/*
 * Keeps the process-wide Application and ClassLoader, either supplied through init or read by
 * reflection from the platform's ActivityThread. getApplication first tries that reflective read
 * directly. When it is called off the main thread while no current ActivityThread is visible, it
 * posts a SystemAppFetcher to the main looper and waits on LOCK for up to 5 seconds to be
 * notified. The package helpers (version name and code, debuggable flag, app label) all resolve
 * the application through getApplication. sInstalledVersionName has no setter here;
 * BaseApplication.onCreate writes it by reflection.
 */
package com.fenvolin;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.compat.BaseApplication;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Globals {
    /**
     * Monitor shared by the waiting caller in getApplication and the notifying SystemAppFetcher.
     */
    private static final Object LOCK = new Object();

    private static Application sApplication;
    private static ClassLoader sClassLoader;
    /**
     * BaseApplication.onCreate sets this by reflection using this exact field name, so renaming it
     * makes that write fail (the exception is only printed) and leaves it null.
     */
    private static String sInstalledVersionName;

    /**
     * Runs on the main looper, where the reflective read cannot throw NotMainThreadLocalException.
     * notifyAll sits in finally so the waiter wakes even if the fetch throws.
     */
    static class SystemAppFetcher implements Runnable {
        @Override
        public void run() {
            try {
                // Skips the fetch if init or another caller already filled the field.
                if (sApplication == null) {
                    sApplication = getSystemApp();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                synchronized (LOCK) {
                    LOCK.notifyAll();
                }
            }
        }
    }

    public static Application getApplication() {
        if (sApplication != null) {
            return sApplication;
        }
        try {
            // Throws NotMainThreadLocalException only when currentActivityThread yields null on a
            // non-main thread; any other reflection failure falls to the generic catch and returns
            // the current field value.
            sApplication = getSystemApp();
        } catch (NotMainThreadLocalException e) {
            if (sApplication == null) {
                synchronized (LOCK) {
                    // Re-checked under LOCK because another thread may have finished the
                    // main-thread fetch meanwhile.
                    if (sApplication != null) {
                        return sApplication;
                    }
                    // Posted while LOCK is held: the fetcher's synchronized notify can only run
                    // once wait releases LOCK, so the notification cannot arrive before this
                    // thread waits.
                    new Handler(Looper.getMainLooper()).post(new SystemAppFetcher());
                    try {
                        // On timeout or interruption the method still returns sApplication, which
                        // may be null.
                        LOCK.wait(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sApplication;
    }

    /**
     * Distinct type so getApplication can tell the off-main-thread case apart from other
     * reflection failures and retry on the main looper.
     */
    private static class NotMainThreadLocalException extends IllegalStateException{
        NotMainThreadLocalException(String s) {
            super(s);
        }
    }

    /**
     * Overwrites both fields unconditionally; a null classloader makes getClassLoader fall back to
     * the application's loader.
     */
    public static void init(Application application, ClassLoader classloader) {
        sApplication = application;
        sClassLoader = classloader;
    }

    public static ClassLoader getClassLoader() {
        ClassLoader classLoader;
        // Locks Globals.class, the same monitor that the synchronized getTopActivity uses, not
        // LOCK.
        synchronized (Globals.class) {
            classLoader = sClassLoader;
            if (classLoader == null) {
                classLoader = getApplication().getClassLoader();
            }
        }
        return classLoader;
    }

    /**
     * Returns the newest tracked activity only when the application is a BaseApplication; for any
     * other Application type the result is null.
     */
    public synchronized static Activity getTopActivity() {
        if (getApplication() instanceof BaseApplication) {
            return ((BaseApplication) getApplication()).getTopicActivity();
        }
        return null;
    }

    private static Application getSystemApp() throws NotMainThreadLocalException, ClassNotFoundException,
            NoSuchMethodException, NoSuchFieldException, InvocationTargetException, IllegalAccessException {
      Class activityThreadClass = Class.forName("android.app.ActivityThread");
      Method method = activityThreadClass.getDeclaredMethod("currentActivityThread");
      Field initialApplicationField = activityThreadClass.getDeclaredField("mInitialApplication");
      initialApplicationField.setAccessible(true);
      // currentActivityThread is static, so it is invoked with a null receiver.
      Object activityThread = method.invoke(null);
      if (activityThread == null && Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId())
        throw new NotMainThreadLocalException("you should get it from main thread");
      Object initialApplication = initialApplicationField.get(activityThread);
      // Returns null when the field holds something other than an Application, including null.
      if ((initialApplication instanceof Application))
        return (Application)initialApplication;
      return null;
    }
    /**
     * 获取当前应用的版本名
     * 
     * @return VersionName 版本名
     */
    public static String getVersionName() {
        // The literal string "null" is returned when the lookup throws, while a missing
        // application yields a real null.
        String versionName = "null";
        try {
            Application application = getApplication();
            if (application != null) {
                versionName = PrivacyProxyCall.Proxy.getPackageInfo(application.getPackageManager(), getApplication().getPackageName(), 0).versionName;
            } else {
                versionName = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }
    
    public static String getInstalledVersionName() {
    	return sInstalledVersionName;
    }

    public static int getVersionCode() {
        // Stays 0 when there is no application or the package lookup fails; only
        // NameNotFoundException is caught here.
        int versionCode = 0;
        try {
            Application application = getApplication();
            if (application != null) {
                versionCode = PrivacyProxyCall.Proxy.getPackageInfo(application.getPackageManager(), application.getPackageName(), 0).versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return versionCode;
    }

    /**
     * True only when the FLAG_DEBUGGABLE bit is set in the package's application flags; any
     * exception or missing info gives false.
     */
    public static boolean isDebugAble() {
        boolean bResult = false;
        try {
            PackageInfo info = PrivacyProxyCall.Proxy.getPackageInfo(getApplication().getPackageManager(), getApplication().getPackageName(), 0);
            if (info != null) {
                return (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bResult;
    }

    /**
     * Returns the label from the package's ApplicationInfo, or null if any step throws.
     */
    public static String getAppName(){
        try {
            PackageManager packageManager = getApplication().getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(getApplication().getPackageName(), 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
