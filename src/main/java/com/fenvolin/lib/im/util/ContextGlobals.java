/*
 * Finds the process's Application without a Context. It either caches the one passed to init or
 * reads the ActivityThread's initial application through reflection. Off the main thread the
 * reflective lookup can throw, so getApplication posts MainThreadInitTask to the main looper and
 * waits on lock while the task fills the shared application field. The package-info helpers build
 * on getApplication and turn most lookup failures into values such as null, 0 or false.
 */
package com.fenvolin.lib.im.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
Relying on a mounted android.app.Application
 */

public class ContextGlobals {

    /**
     * Monitor shared by the caller waiting in getApplication and the main-thread task that wakes
     * it.
     */
    private static final Object lock = new Object();
    /**
     * Set by init, by a successful reflective lookup, or by MainThreadInitTask; once it is
     * non-null, getApplication returns it without locking.
     */
    private static Application application;

    /**
     * Only set through init; getClassLoader2 uses the Application's loader while this is null.
     */
    private static ClassLoader classLoader;

    private static String processName;



    public static Application getApplication() {
        if (application != null) {
            return application;
        }
        try {
            // On the main thread this normally succeeds directly; on another thread it throws
            // NotMainThreadLocalException when no ActivityThread is visible there.
            application = getApplicationByReflection();
        } catch (NotMainThreadLocalException e) {
            if (application == null) {
                // App entry is mounted, but calling is not in the main thread
                synchronized (lock) {
                    // Checked again under the lock because the main-thread task may have stored
                    // the Application after the first check.
                    if (application == null) {
                        // let the main thread resolve it and wait for the result
                        new Handler(Looper.getMainLooper()).post(new MainThreadInitTask());
                        try {
                            // Posting while holding lock means the task's notifyAll cannot run
                            // before this wait starts, since the task must take the same lock.
                            // After 5000 ms the method returns whatever application holds, which
                            // can still be null if the main thread has not run the task.
                            lock.wait(5000); // 5s
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    } else {
                        return application;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return application;
    }

    /**
     * Calling this early skips the reflective path entirely; both values replace any set before.
     */
    public static void init(Application application, ClassLoader classLoader) {
        ContextGlobals.application = application;
        ContextGlobals.classLoader = classLoader;
    }

    /**
     * Needs either a class loader from init or a resolvable Application; if getApplication returns
     * null, this throws NullPointerException.
     */
    public static ClassLoader getClassLoader2() {
        synchronized(ContextGlobals.class) {
            synchronized(ContextGlobals.class){
                ClassLoader loader = classLoader;
                if(loader == null){
                    loader = getApplication().getClassLoader();
                }
                return loader;
            }
        }
    }

    static class MainThreadInitTask implements Runnable {

        @Override
        public void run() {
            try {
                if (application == null) {
                    application = getApplicationByReflection();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Notifies in finally so the waiting caller wakes even when the lookup throws.
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }

    private static Application getApplicationByReflection() throws NotMainThreadLocalException, ClassNotFoundException, NoSuchMethodException, NoSuchFieldException, InvocationTargetException, IllegalAccessException {
        Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
        Method currentApplicationMethod = activityThreadClazz.getDeclaredMethod("currentActivityThread");
        Field mInitialApplicationField = activityThreadClazz.getDeclaredField("mInitialApplication");
        mInitialApplicationField.setAccessible(true);
        // currentActivityThread is static, so it is invoked with a null receiver;
        // mInitialApplication is private, hence the setAccessible call above.
        Object activityThread = currentApplicationMethod.invoke(null);
        if (activityThread == null) {
            // If the current thread is not the main thread, this is null
            if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                throw new NotMainThreadLocalException("you should get it from main thread");
            }
        }
        Object appObj = mInitialApplicationField.get(activityThread);
        // Anything that is not an Application, including null, yields null.
        if (appObj instanceof Application) {
            return (Application)appObj;
        } else {
            return null;
        }
    }

    public static String getVersionName() {
        try {
            Application app = getApplication();
            if (app != null) {
                // Returns null when no Application is found but the string "null" when the lookup
                // throws, so callers see two different failure values.
                PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(app.getPackageManager(), getApplication().getPackageName(), 0);
                return packageInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "null";
        }
        return null;
    }

    public static String getProcessName() {
        return processName;
    }

    public static int getVersionCode() {
        try {
            PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(ContextGlobals.getApplication().getPackageManager(), getApplication().getPackageName(), 0);
            // RuntimeExceptions, such as a NullPointerException when no Application is found,
            // propagate to the caller; only checked exceptions are logged and give 0.
            return packageInfo.versionCode;
        } catch (RuntimeException re) {
            // only the package lookup failure is handled here
            throw re;
        } catch (Exception ne) {
            ne.printStackTrace();
            return 0;
        }
    }

    public static boolean isDebuggable()
    {
        try
        {
            PackageInfo info = PrivacyProxyCall.Proxy.getPackageInfo(ContextGlobals.getApplication().getPackageManager(), getApplication().getPackageName(), 0);
            if (info != null)
            {
                // Tests the FLAG_DEBUGGABLE bit of the application's flags; the result is false
                // when info is null or anything throws.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                    return true;
                else
                    return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static String getAppName() {
        {
                try {
                    PackageManager pm = getApplication().getPackageManager();
                    ApplicationInfo appInfo = pm.getApplicationInfo(getApplication().getPackageName(), 0);
                    // The label comes back as a CharSequence; any failure, including a missing
                    // Application, is logged and gives null.
                    return pm.getApplicationLabel(appInfo).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return null;
        }
    }

    private static class NotMainThreadLocalException extends IllegalStateException{

        NotMainThreadLocalException(String msg){
            super(msg);
        }
    }
}
