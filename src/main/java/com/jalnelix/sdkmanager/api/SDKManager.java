package com.jalnelix.sdkmanager.api;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SDK 管理器, 对第三方SDK的初始化流程进行管理。 <br/>
 * 初始化原理：<br/>
 * 1. 调用 setInit 将SDK的初始化对象注册给 SDKManager。 <br/>
 * 2. 通过init方法设置 Context 给 SDKManager。 <br/>
 * 3. 在业务中有使用第三方SDK中业务时，业务在调用前调用 checkInit 方法进行检查，确认是否已经初始化完毕。 <br/>
 * 4. checkInit 检查方法中会进行 第三方SDK 初始化。 <br/>
 */
public class SDKManager {
    /**
     * Eagerly created singleton. Every registration and init flag lives in this one instance.
     */
    private static final SDKManager INSTANCE = new SDKManager();

    private HashMap<String, SDKInitializer> sdkMap = new HashMap<>();
    private HashMap<String, Boolean> isInitMap = new HashMap<>();
    private Application mContext;
    private List<String> mBypassSystems = new ArrayList<>();
    private byte[] mLock = new byte[0];

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Application c) {
        this.mContext = c;
    }

    public void addBypassSystem(String systemName) {
        mBypassSystems.add(systemName);
    }

    public List<String> getBypassSystem() {
        return mBypassSystems;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * 设制第三方SDK初始化对象。
     *
     * @param sdkName       第三方SDK名称
     * @param initializable 用于初始化化第三方SDK对象
     * @param immediately   是否立即进行初始化，true,立即进行, false,延后进行
     */
    public void setInit(String sdkName, SDKInitializer initializable, boolean immediately) {
        sdkMap.put(sdkName, initializable);
        if (immediately) {
            checkInit(sdkName);
        }
    }

    /**
     * 检查对SDK初始化状态
     * 如果SDK没有初始化过，以方法会启动初始化工作。
     *
     * @param sdkName 通过 setInit 方法注册的SDK名称
     */
    public void checkInit(String sdkName) {
        SDKManager.getInstance().getLogger().info("checkInit:" + sdkName);
        // The flag is set before init() runs and cleared again if init() throws, so a failed init
        // is retried. A name with no initializer yet is not marked, so it runs once registered.
        synchronized (mLock) {
            Boolean isInitTag = isInitMap.get(sdkName);
            if (isInitTag == null || !isInitTag) {
                if (sdkMap.get(sdkName) != null) {
                    isInitMap.put(sdkName, true);
                    // The timer is restarted before init(), so the "init" point measures only this
                    // call.
                    LaunchTracker.getInstance().restartSdkTimer(sdkName);
                    boolean done = false;
                    try {
                        sdkMap.get(sdkName).init();
                        done = true;
                    } finally {
                        if (!done) {
                            isInitMap.put(sdkName, false);
                        }
                    }
                    LaunchTracker.getInstance().getSdkTimer(sdkName).recordPoint("init");
                }
            }
        }
    }

    /**
     * 标记sdk已经初始化
     * 如果SDK没有初始化过，标记SDK已经初始化。在其它方式（其它路由等），初始化了sdk后，需要调用此方法，
     * 标记SDK已经初始化，防止重复初始化。
     *
     * @param sdkName 通过 setInit 方法注册的SDK名称
     */
    /** Runs every registered initializer that has not run yet (see {@link #checkInit}). */
    public void checkInitAll() {
        java.util.List<String> names;
        synchronized (mLock) {
            names = new ArrayList<>(sdkMap.keySet());
        }
        for (String name : names) {
            checkInit(name);
        }
    }

    public void hasInit(String sdkName) {
        // Only sets the flag, so a later checkInit for this name skips init().
        synchronized (mLock) {
            Boolean isInitTag = isInitMap.get(sdkName);
            if (isInitTag == null || !isInitTag) {
                isInitMap.put(sdkName, true);
            }
        }
    }

    private SDKLogger logger;

    public SDKLogger getLogger() {
        // With no logger set, each call returns a new no-op logger, so callers never get null.
        if (logger == null) {
            return new SDKLogger() {
                @Override
                public void info(String msg) {
                }

                @Override
                public void debug(String msg) {
                }
            };
        }
        return logger;
    }


    public void setLogger(SDKLogger logger) {
        this.logger = logger;
    }
}
