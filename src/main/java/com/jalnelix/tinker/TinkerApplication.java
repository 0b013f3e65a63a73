/*
 * Boots the patching machinery and then creates and drives a second Application whose class name
 * comes from manifest meta-data. During attachBaseContext it initialises the Hack helpers, runs
 * the TinkerBootstrap steps and report setup, then builds the real application and gives it the
 * same base context. onCreate passes both objects to AppPatcher, records success, and only then
 * runs the real onCreate. The other lifecycle and registration overrides call the superclass first
 * and then forward to the real application when one exists. If the meta-data is missing or empty,
 * or the class cannot be built, realApplication stays null and every forwarding step is skipped.
 */
package com.jalnelix.tinker;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.jalnelix.tinker.log.TinkerLog;
import com.jalnelix.tinker.patch.AppPatcher;
import com.jalnelix.tinker.patch.loader.TinkerClassLoader;
import com.jalnelix.tinker.hack.HackInit;
import com.jalnelix.tinker.hack.HackPlus;
import com.jalnelix.tinker.http.ExceptionReporter;
import com.jalnelix.tinker.http.ReportInit;

import java.lang.reflect.InvocationTargetException;

public class TinkerApplication extends Application {
    /**
     * The delegate application, built at most once. It stays null until attachRealApplication
     * succeeds, so every use checks it first.
     */
    private Application realApplication;
    /**
     * Becomes true only after AppPatcher.patch returns without throwing. From then on
     * getApplicationContext uses the superclass result.
     */
    private boolean patchApplied = false;//是否应用了补丁
    private String realApplicationName;//real application name

    /**
     * Looks up the "realApplication" key in this package's meta-data. Any exception is logged and
     * yields null, including a NullPointerException when the package has no meta-data bundle.
     */
    private static String readRealApplicationName(Context context) {
        String realAppName = null;
        try {
            //读取manifest中meta-data配置的realApplication
            realAppName = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("realApplication");
            TinkerLog.log("Tinker.TinkerApplication", "real application:" + realAppName);
        } catch (Exception e) {
            e.printStackTrace();
            TinkerLog.log("Tinker.TinkerApplication", e);
        }
        return realAppName;
    }
    /**
     * 如果是7.0及以上，且当前使用TinkerClassLoader，则用TinkerClassLoader加载原application
     *       否则使用hack的方式加载原application
     */
    private void attachRealApplication(Context t) {
        // Below API 24 the hack path is always used. On API 24 and above, reflection is used only
        // when the thread's context class loader is a TinkerClassLoader.
        if (Build.VERSION.SDK_INT < 24) {
            this.loadRealApplicationWithHack(t);
        } else if (Thread.currentThread().getContextClassLoader() instanceof TinkerClassLoader) {
            this.loadRealApplicationReflectively(t);
        } else {
            this.loadRealApplicationWithHack(t);
        }

    }

    private void loadRealApplicationReflectively(Context t) {
        // This guard keeps a repeated call from replacing an existing delegate.
        if (this.realApplication == null) {
            this.realApplicationName = TinkerApplication.readRealApplicationName(t);
            if (this.realApplicationName != null && this.realApplicationName.length() > 0) {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                try {
                    // Passing false to Class.forName defers static initialisation until first use.
                    // The public no-arg constructor is required; on any listed failure the trace
                    // is printed and realApplication stays null.
                    this.realApplication = (Application) Class.forName(this.realApplicationName, false, cl).getConstructor(new Class[0]).newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 使用hack的方式加载原application
     */
    private void loadRealApplicationWithHack(Context t) {
        if (this.realApplication == null) {
            this.realApplicationName = TinkerApplication.readRealApplicationName(t);
            if (this.realApplicationName != null && this.realApplicationName.length() > 0) {
                // Empty paramTypes and args select the no-arg constructor through HackPlus.
                this.realApplication = (Application)HackPlus.forName(this.realApplicationName).constructor().paramTypes().args().newInstance();
            }
        }
    }
    /**
     * 把base context赋值给原Application
     */
    private void attachRealBaseContext(Context apk) {
        if (this.realApplication != null) {
            // attachBaseContext is protected in ContextWrapper, so it is called through HackPlus.
            // Afterwards the delegate wraps the same base context as this object.
            HackPlus.of(ContextWrapper.class).method("attachBaseContext").paramTypes(Context.class).args(apk).invoke(this.realApplication);
        }
    }

    private void onCreateRealApplication() {
        if (this.realApplication != null) {
            this.realApplication.onCreate();
        }
    }

    @Override
    protected final void attachBaseContext(Context base) {
        // super runs first so this object is a working Context before
        // TinkerBootstrap.install(this) receives it.
        super.attachBaseContext(base);
        //调用application前，先初始化Hack类
        HackInit.init();
        // The bootstrap steps run in this order before the real application class is looked up at
        // the end of this method, so the lookup happens only after patch loading has run.
        TinkerBootstrap.checkEnvironment(base);
        TinkerBootstrap.init(base);
        TinkerBootstrap.checkPatch(base);
        TinkerBootstrap.loadPatch(base);
        ReportInit.init(base);
        TinkerBootstrap.install(this);
        this.attachRealApplication(base);
        this.attachRealBaseContext(base);//通过hack将base赋值到原application中
    }

    @Override
    public final Context getApplicationContext() {
        // While a delegate exists and patching has not succeeded, callers get the delegate. For
        // example, if AppPatcher.patch threw, patchApplied stays false and the real application is
        // returned.
        return this.patchApplied || this.realApplication == null ? super.getApplicationContext() : this.realApplication;
    }

    @Override
    public final void onCreate() {
        // A patch failure is sent to onError, ExceptionReporter and the log, but startup continues
        // with patchApplied still false.
        if (this.realApplication != null) {
            try {
                AppPatcher.patch(this, this.realApplication);
                this.patchApplied = true;
            } catch (Throwable error) {
                TinkerBootstrap.onError(error.getMessage());
                ExceptionReporter.report(this, error);
                TinkerLog.log("Tinker.TinkerApplication", error);
            }
        }
        // The superclass onCreate and onApplicationCreate run before the delegate's onCreate, so
        // the delegate starts after patching has been attempted.
        super.onCreate();
        TinkerBootstrap.onApplicationCreate(this);
        this.onCreateRealApplication();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Like the overrides below, this one does the superclass work first and then forwards the
        // same argument to the delegate.
        super.onConfigurationChanged(newConfig);
        if (this.realApplication != null) {
            this.realApplication.onConfigurationChanged(newConfig);
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.realApplication != null) {
            this.realApplication.onLowMemory();
        }

    }

    @Override
    @TargetApi(14)
    public void onTrimMemory(int level) {
        // The trim level is passed on unchanged.
        super.onTrimMemory(level);
        if (this.realApplication != null) {
            this.realApplication.onTrimMemory(level);
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (this.realApplication != null) {
            this.realApplication.onTerminate();
        }

    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        // The callback is registered on both objects, so a callback registered through this class
        // is also known to the delegate.
        super.registerComponentCallbacks(callback);
        if (this.realApplication != null) {
            this.realApplication.registerComponentCallbacks(callback);
        }

    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        // Removal mirrors registration and is done on both objects.
        super.unregisterComponentCallbacks(callback);
        if (this.realApplication != null) {
            this.realApplication.unregisterComponentCallbacks(callback);
        }

    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        // Activity lifecycle callbacks are added to both objects, like the component callbacks
        // above.
        super.registerActivityLifecycleCallbacks(callback);
        if (this.realApplication != null) {
            this.realApplication.registerActivityLifecycleCallbacks(callback);
        }

    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
        if (this.realApplication != null) {
            this.realApplication.unregisterActivityLifecycleCallbacks(callback);
        }

    }

    @Override
    @TargetApi(18)
    public void registerOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        // TargetApi only silences lint. No runtime version check is made before forwarding.
        super.registerOnProvideAssistDataListener(callback);
        if (this.realApplication != null) {
            this.realApplication.registerOnProvideAssistDataListener(callback);
        }

    }

    @Override
    @TargetApi(18)
    public void unregisterOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        // Removal is mirrored on both objects, as for the other unregister methods.
        super.unregisterOnProvideAssistDataListener(callback);
        if (this.realApplication != null) {
            this.realApplication.unregisterOnProvideAssistDataListener(callback);
        }

    }
}
