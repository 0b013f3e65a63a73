/*
 * Holds the app-wide launch configuration in one lazily created instance, filled through chained
 * setters that each return the instance. The expected order is attachApplication, then configure
 * and the other setters, then start. start passes the stored type, application and initializer to
 * InitManager and, when autoStart is on, runs the pre-task, the pre-init callback,
 * InitManager.startInit and the post-init callback in that order. The status queries and per-level
 * init methods only delegate to the InitManager singleton. The async and delayed flags are static,
 * so they are shared state readable without the instance.
 */
package com.jalnelix.optimize.launch;

import android.app.Activity;
import android.app.Application;

import com.fenvolin.compat.permission.WDPermissionChecker;
import com.jalnelix.optimize.launch.common.WDInitException;

import framework.is.InstrumentationHook;
import framework.is.ProxyInstrumentation;

import java.util.Arrays;
import java.util.List;

public class WDInitializeOptimizer {
    public static final String CATEGORY_OUTER_CHAIN = "category_outer_chain";

    public boolean autoStart = true;
    /**
     * Static, so the instance setters and the static getters read and write the same value.
     */
    private static boolean asyncEnabled = false;
    private static boolean delayedEnabled = false;
    /**
     * Volatile so that, under the double-checked locking in getInstance, other threads never see a
     * partly built instance.
     */
    private static volatile WDInitializeOptimizer instance;
    private static final Object lock = new Object();

    public LaunchCallback launchCallback;
    private PreInitTask preTask;
    public Class<? extends Activity> targetActivity;

    private WDInitialize initializer;
    private Application application;
    private InitType initType;

    private String[] permissions;

    /**
     * Stays null unless configure receives a non-null varargs array; Arrays.asList gives a
     * fixed-size list backed by that array.
     */
    public List outerChains;

    /**
     * Defaults to the OPTIMIZE type and an empty permission array, so hasPermissions returns true
     * until configure sets something else.
     */
    private WDInitializeOptimizer() {
        initType = InitType.OPTIMIZE;
        permissions = new String[0];
    }

    public static WDInitializeOptimizer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WDInitializeOptimizer();
                }
            }
        }
        return instance;
    }

    public static boolean isAsyncEnabled() {
        return asyncEnabled;
    }

    public static boolean isDelayedEnabled() {
        return delayedEnabled;
    }

    /**
     * A null application throws, but a failing instrumentation hook is only logged, so the chain
     * continues either way; the proxy is created with this optimizer.
     */
    public WDInitializeOptimizer attachApplication(final Application application) {
        if (application == null) {
            throw new WDInitException("Application can not be null!");
        }
        this.application = application;

        try {
            InstrumentationHook.hook(ProxyInstrumentation.create(this));
            WDInitHelper.e("======> hookInstrumentation: " + true);
        } catch (Exception e) {
            WDInitHelper.e("======> hookInstrumentation: " + e.getMessage());
        }

        return this;
    }

    public boolean getAutoStart() {
        return autoStart;
    }

    public WDInitializeOptimizer setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public LaunchCallback getLaunchCallback() {
        return launchCallback;
    }

    public WDInitializeOptimizer setLaunchCallback(LaunchCallback launchCallback) {
        this.launchCallback = launchCallback;
        return this;
    }

    public PreInitTask getPreTask() {
        return preTask;
    }

    public WDInitializeOptimizer setPreTask(PreInitTask preTask) {
        this.preTask = preTask;
        return this;
    }

    public Class<? extends Activity> getTargetActivity() {
        return targetActivity;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * The permission check here runs only when an application is already attached and this is the
     * main process, so attachApplication must come first; its result is ignored.
     */
    public WDInitializeOptimizer configure(
            String[] permissions, Class<? extends Activity> targetActivity,String... outerchainNames) {
        this.permissions = permissions;
        this.targetActivity = targetActivity;

        if(this.permissions != null && getApplication() != null && WDInitHelper.isMainProcess(getApplication())){
            WDPermissionChecker.checkPermission(getApplication(), permissions);
        }

        // Calling with no names gives an empty list; only an explicit null array leaves
        // outerChains untouched.
        if(outerchainNames != null){
            this.outerChains = Arrays.asList(outerchainNames);
        }

        return this;
    }

    public WDInitializeOptimizer setInitType(InitType initType) {
        this.initType = initType;
        return this;
    }

    public InitType getInitType() {
        return initType;
    }

    public WDInitializeOptimizer setAsyncEnabled(boolean enabled) {
        asyncEnabled = enabled;
        return this;
    }

    public WDInitializeOptimizer setDelayedEnabled(boolean enabled) {
        // Writes the static field through this, so the change is seen by every caller of
        // isDelayedEnabled.
        this.delayedEnabled = enabled;
        return this;
    }

    public WDInitializeOptimizer setInitializer(WDInitialize initializer) {
        if (initializer == null) {
            throw new WDInitException("Initializer can not be null!");
        }
        this.initializer = initializer;
        return this;
    }

    /**
     * InitManager.init always runs; with autoStart off, the pre-task, both callbacks and startInit
     * are all skipped. For example, setAutoStart(false) followed by start() leaves only the init
     * call.
     */
    public void start() {
        WDInitHelper.e("WDInitializeOptimizer start");

        // real init start here
        InitManager.getInstance().setInitType(initType).init(application, initializer);
        if(autoStart){
            // getInstance returns this same singleton, so this reads the preTask field set through
            // setPreTask.
            if (getInstance().getPreTask() != null) {
                getInstance().getPreTask().execute();
            }

            if (launchCallback != null) {
                launchCallback.onPreInitApp(application);
            }

            InitManager.getInstance().startInit();

            if (launchCallback != null) {
                launchCallback.onPostInitApp(application);
            }
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Returns true when no application is attached or no permissions are configured; otherwise the
     * result comes from WDPermissionChecker.
     */
    public boolean hasPermissions(){
        if(application == null){
            return true;
        }

        if (permissions == null || permissions.length == 0) {
            return true;
        } else {
            return WDPermissionChecker.checkPermission(application, permissions);
        }

    }

    public void finish() {
        InitManager.getInstance().finish();
    }

    public static boolean isCoreSDKInitialized() {
        return InitManager.getInstance().isCoreInitialized();
    }

    public static boolean isHighSDKInitialized() {
        return InitManager.getInstance().isHighInitialized();
    }

    public static boolean isLowSDKInitialized() {
        return InitManager.getInstance().isLowInitialized();
    }

    public static boolean isAsyncSDKInitialized() {
        return InitManager.getInstance().isAsyncInitialized();
    }

    /**
     * These init methods use the application passed in, not the one stored by attachApplication.
     */
    public void initCoreSDK(Application application) {
        InitManager.getInstance().initCore(application);
    }

    public void initHighSDK(Application application) {
        InitManager.getInstance().initHigh(application);
    }

    public void initLowSDK(Application application) {
        InitManager.getInstance().initLow(application);
    }

    public void initAsyncSDK(Application application) {
        InitManager.getInstance().startAsync(application);
    }

    static final class ActivityGuard {
        public static void guard(Activity act){
        }
    }
}
