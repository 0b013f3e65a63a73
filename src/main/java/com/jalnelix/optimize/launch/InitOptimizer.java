/*
 * Holds the process-wide settings for launch initialization and drives it. A caller gets the
 * singleton, calls attach with the Application to install the instrumentation hook, sets the
 * initializer, permissions, listener and handler through chained setters, then calls start. start
 * passes the application and initializer to RenderLoop and, when enabled, runs handler insert,
 * listener onBegin, RenderLoop run and listener onEnd in that order. The optimize and hook flags
 * are static, so they are shared by the whole process rather than tied to the instance.
 */
package com.jalnelix.optimize.launch;

import android.app.Activity;
import android.app.Application;

import com.fenvolin.compat.permission.WDPermissionChecker;
import com.jalnelix.optimize.launch.common.WDInitException;

import java.util.Arrays;
import java.util.List;

import melrelor.hook.InstrumentationHook;
import melrelor.hook.LaunchInstrumentation;

public class InitOptimizer {

    private final static Object sLock = new Object();

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile InitOptimizer sInstance;

    /**
     * Starts as an empty array so getPermissions and checkPermissions have a value before
     * configure runs.
     */
    private String[] permissions = {};

    private WDInitialize initializer;
    private Application application;
    // 监听
    public ItemSpacingDecoration listener;
    private graph handler;
    private InitType initType = InitType.OPTIMIZE;
    private static boolean sOptimizeEnabled;

    private static boolean sHookEnabled;

    /**
     * When false, start still initializes RenderLoop but skips the handler, listener and run
     * steps.
     */
    public boolean enabled = true;

    public static final String outerChainCategory = "category_outer_chain";

    public Class<? extends Activity> targetActivity;

    public List<String> outerChainNames;

    private InitOptimizer() {
    }

    public static InitOptimizer getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new InitOptimizer();
                }
            }
        }

        return sInstance;
    }

    public static boolean isOptimizeEnabled() {
        return sOptimizeEnabled;
    }

    public static boolean isHookEnabled() {
        return sHookEnabled;
    }

    /**
     * Throws for a null application. An exception while installing the hook is only logged, so
     * launch continues without the hook and the chain still returns this.
     */
    public InitOptimizer attach(Application application) {
        if (application == null) {
            throw new WDInitException("Application can not be null!");
        }
        this.application = application;
        try {
            InstrumentationHook.install(LaunchInstrumentation.create(this));
            WDInitHelper.e(String.format("======> hookInstrumentation: %s", true));
        } catch (Exception e) {
            WDInitHelper.e(String.format("======> hookInstrumentation: %s", e.getMessage()));
        }
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public InitOptimizer setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ItemSpacingDecoration getListener() {
        return listener;
    }

    public InitOptimizer setListener(ItemSpacingDecoration listener) {
        this.listener = listener;
        return this;
    }

    public graph getHandler() {
        return handler;
    }

    public InitOptimizer setHandler(graph handler) {
        this.handler = handler;
        return this;
    }

    public Class<? extends Activity> getTargetActivity() {
        return targetActivity;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * The permission check runs only when attach has already stored an application and this is the
     * main process, so configure must come after attach for it to happen; its result is not used
     * here. Calling with no names gives an empty list, while an explicit null keeps the earlier
     * list.
     */
    public InitOptimizer configure(String[] permissions, Class<? extends Activity> targetActivity, String... outerChainNames) {
        this.permissions = permissions;
        this.targetActivity = targetActivity;
        if (permissions != null && getApplication() != null && WDInitHelper.isMainProcess(getApplication())) {
            WDPermissionChecker.checkPermission(getApplication(), permissions);
        }
        if (outerChainNames != null) {
            this.outerChainNames = Arrays.asList(outerChainNames);
        }
        return this;
    }

    public InitOptimizer setInitType(InitType initType) {
        this.initType = initType;
        return this;
    }

    public InitType getInitType() {
        return initType;
    }

    public InitOptimizer setOptimizeEnabled(boolean optimizeEnabled) {
        sOptimizeEnabled = optimizeEnabled;
        return this;
    }

    public InitOptimizer setHookEnabled(boolean hookEnabled) {
        sHookEnabled = hookEnabled;
        return this;
    }

    /**
     * Rejects null here, since start hands the initializer to RenderLoop.
     */
    public InitOptimizer setInitializer(WDInitialize initializer) {
        if (initializer == null) {
            throw new WDInitException("Initializer can not be null!");
        }
        this.initializer = initializer;
        return this;
    }

    public void start() {
        WDInitHelper.e("WDInitializeOptimizer start");

        // RenderLoop is configured and initialized even when enabled is false; only the steps
        // below depend on the flag.
        RenderLoop.getInstance().setInitType(initType).init(application, initializer);

        if (enabled) {

            // 首先插入handler
            if (getInstance().getHandler() != null) {
                // getInstance() is this same singleton, so this reads the handler given to
                // setHandler.
                getInstance().getHandler().insert();
            }

            // 在开始init之前onBegin
            if (listener != null) {
                listener.onBegin(application);
            }

            // 开始run
            RenderLoop.getInstance().run();

            // run结束回调onEnd
            if (listener != null) {
                listener.onEnd(application);
            }
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Returns true, meaning nothing needs checking, when no application is attached yet or no
     * permissions are configured; otherwise returns the checker's result.
     */
    public boolean checkPermissions() {
        //判空
        if (application == null) {
            return true;
        }
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        //检测
        return WDPermissionChecker.checkPermission(application, permissions);
    }

    /**
     * Only delegates to RenderLoop; the listener's onEnd is not called on this path.
     */
    public void stop() {
        // 终止run
        RenderLoop.getInstance().stop();
    }

    /**
     * onActivityCreated has an empty body, so calling it has no effect.
     */
    static final class ActivityHolder {
        public static void onActivityCreated(Activity activity) {
        }
    }
}
