/*
 * Holds the launch settings in a process-wide singleton and hands them to WDInitDispatcher when
 * start is called. A caller builds it with chained setters (attachApplication, configure,
 * setInitializer, setInitType, and the listener and flag setters) and then calls start. start
 * copies the type, application and initializer into the dispatcher. When auto launch is on, it
 * also fires the state listener's onStart and runs dispatch, invoking the launch callback around
 * it. syncInit offers a blocking path through the dispatcher.
 */
package com.jalnelix.optimize.launch;

import android.app.Activity;
import android.app.Application;

import com.fenvolin.compat.permission.WDPermissionChecker;
import com.jalnelix.optimize.launch.common.WDInitException;

import java.util.Arrays;
import java.util.List;

import framework.ir.InstrumentationHook;
import framework.ir.InstrumentationInstaller;

public class WDInitConfig {
    public static final String CATEGORY_OUTER_CHAIN = "category_outer_chain";
    private static final Object LOCK = new Object();

    private Application application;
    public Class<? extends Activity> mainActivityClass;
    public LaunchCallback launchListener;
    public boolean autoLaunch = true;
    private InitType initType = InitType.OPTIMIZE;
    private WDInitialize initializer;
    /**
     * These are static so InitTimer and logging can check them without a config instance; they are
     * written through the instance setters.
     */
    private static boolean timingEnabled = false;
    private static boolean debugEnabled = false;
    /**
     * Empty by default, so checkPermissions passes until configure supplies a list.
     */
    private String[] permissions = new String[0];
    private InitStateListener initStateListener;

    private static volatile WDInitConfig instance;

    private WDInitConfig() {
    }

    /**
     * 获取单例
     *
     * @return WDInitConfig
     */
    public static WDInitConfig getInstance() {
        if (null == instance) {
            synchronized (LOCK) {
                if (null == instance) {
                    instance = new WDInitConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否需要统计各个频道的初始化耗时
     *
     * @return boolean
     */
    public static boolean isTimingEnabled() {
        return timingEnabled;
    }

    /**
     * 是否Debug模式，用于打印日志
     *
     * @return true/false
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * 设置Application
     *
     * @param application Application
     * @return WDInitConfig
     */
    public WDInitConfig attachApplication(Application application) {
        // A null Application stops setup with WDInitException, because start and the permission
        // check both depend on it.
        if (null == application) {
            throw new WDInitException("Application can not be null!");
        }
        this.application = application;

        // A failure to install the instrumentation hook is logged and swallowed, so startup
        // continues without the hook.
        try {
            InstrumentationInstaller.install(InstrumentationHook.create(this));
            WDInitHelper.e("======> hookInstrumentation: " + true);
        } catch (Exception e) {
            WDInitHelper.e("======> hookInstrumentation: " + e.getMessage());
        }

        return this;
    }

    /**
     * 是否需要自动启动
     *
     * @return true/false
     */
    public boolean isAutoLaunch() {
        return autoLaunch;
    }

    /**
     * 设置App是否自动启动，默认为true 自动启动
     *
     * @param autoLaunch autoLaunch
     * @return WDInitConfig instance
     */
    public WDInitConfig setAutoLaunch(boolean autoLaunch) {
        this.autoLaunch = autoLaunch;
        return this;
    }

    /**
     * 设置App启动监听器
     *
     * @param launchListener launchListener
     * @return WDInitConfig instance
     */
    public WDInitConfig setLaunchListener(LaunchCallback launchListener) {
        this.launchListener = launchListener;
        return this;
    }

    public LaunchCallback getLaunchListener() {
        return launchListener;
    }

    /**
     * 初始化完成监听
     *
     * @param initStateListener initStateListener
     * @return WDInitConfig instance
     */
    public WDInitConfig setInitStateListener(InitStateListener initStateListener) {
        this.initStateListener = initStateListener;
        return this;
    }

    /**
     * 获取初始化完成监听
     *
     * @return initStateListener
     */
    public InitStateListener getInitStateListener() {
        return initStateListener;
    }

    /**
     * 获取MainActivity类
     *
     * @return mainActivityClass
     */
    public Class<? extends Activity> getMainActivityClass() {
        return mainActivityClass;
    }


    public String[] getPermissions() {
        return permissions;
    }

    /**
     * 配置初始化参数
     *
     * @param permissions       全局权限
     * @param mainActivityClass 首页类
     * @param categories        额外的category列表
     * @return WDInitConfig instance
     */
    public WDInitConfig configure(String[] permissions, Class<? extends Activity> mainActivityClass, String... categories) {
        this.permissions = permissions;
        this.mainActivityClass = mainActivityClass;
        // This check needs attachApplication to have run first, and it runs only in the main
        // process. Its result is not kept; only the permissions array is stored.
        if (null != this.permissions && null != getApplication() && WDInitHelper.isMainProcess(getApplication())) {
            WDPermissionChecker.checkPermission(getApplication(), permissions);
        }
        // categories is null only when the caller passes null explicitly; calling with no
        // categories gives an empty list. Arrays.asList makes a fixed-size list backed by the
        // array.
        if (null != categories) {
            this.extraCategories = Arrays.asList(categories);
        }
        return this;
    }

    /**
     * 设置初始化类型
     *
     * @param initType initType
     * @return WDInitConfig intance
     */
    public WDInitConfig setInitType(InitType initType) {
        this.initType = initType;
        return this;
    }

    /**
     * 获取初始化类型，默认为optimize优化的初始化
     *
     * @return initType
     */
    public InitType getInitType() {
        return this.initType;
    }

    /**
     * 设置是否需要统计各个频道的初始化耗时
     *
     * @param enabled enabled
     * @return WDInitConfig instance
     */
    public WDInitConfig setTimingEnabled(boolean enabled) {
        // Writes the static flag, so the change applies to every reader in the process, not just
        // this instance.
        timingEnabled = enabled;
        return this;
    }

    /**
     * 设置是否Debug模式，用于打印日志
     *
     * @param enabled enabled
     * @return WDInitConfig instance
     */
    public WDInitConfig setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        return this;
    }

    /**
     * 设置初始化实现类
     *
     * @param initializer initializer
     * @return WDInitConfig instance
     */
    public WDInitConfig setInitializer(WDInitialize initializer) {
        if (null == initializer) {
            throw new WDInitException("Initializer can not be null!");
        }
        this.initializer = initializer;
        return this;
    }

    /**
     * 开始启动
     */
    public void start() {
        // setInitializer should come before start, because dispatch calls the initializer's group
        // methods.
        WDInitHelper.e("WDInitializeOptimizer start");
        // 分发器设置参数
        WDInitDispatcher.getInstance()
                .setInitType(initType)
                .setup(application, initializer);
        // With auto launch off, the dispatcher is configured but nothing runs; syncInit can later
        // run all the groups on demand.
        if (isAutoLaunch()) {
            if (WDInitConfig.getInstance().getInitStateListener() != null) {
                WDInitConfig.getInstance().getInitStateListener().onStart();
            }
            // app启动前操作
            if(launchListener != null){
                launchListener.onPostInitApp(application);
            }
            WDInitDispatcher.getInstance().dispatch();
            if(launchListener != null){
                launchListener.onPreInitApp(application);
            }
        }
    }

    /**
     * 获取Application
     *
     * @return application
     */
    public Application getApplication() {
        return application;
    }

    /**
     * 检测app安全权限，仅用于应用内权限检查，其他场景禁止使用
     *
     * @return 是否拥有全部权限，true=拥有，false=未拥有
     */
    public boolean checkPermissions() {
        // No application or no permissions means there is nothing to check, so dispatch proceeds.
        // For example, the default empty array returns true without calling the checker.
        if (null == application) {
            return true;
        }
        if (null == permissions || permissions.length == 0) {
            return true;
        }
        return WDPermissionChecker.checkPermission(application, permissions);
    }

    /**
     * 提供同步初始化的方案，方便一些强依赖场景
     */
    public void syncInit() {
        // Blocks the caller while all four groups run, unless the dispatcher has already marked
        // them all finished.
        WDInitDispatcher.getInstance().syncInit();
    }

    /**
     * A raw list set by configure; it stays null until configure receives a non-null categories
     * argument.
     */
    public List extraCategories;

    static final class ActivityGuard {


        public static void guard(Activity activity) {
        }
    }

}
