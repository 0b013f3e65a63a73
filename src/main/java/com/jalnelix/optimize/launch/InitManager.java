package com.jalnelix.optimize.launch;

import android.app.Application;

/**
 * Runs the four SDK groups of the initializer handed to WDInitializeOptimizer: core (base), high
 * (business), low (tech) and async (external). Each group runs at most once; WDLaunchActivity runs
 * the groups that startInit left for later.
 */
public final class InitManager {

    private static volatile InitManager instance;

    private Application application;
    private WDInitialize initializer;
    private InitType initType = InitType.OPTIMIZE;

    private volatile boolean coreInitialized;
    private volatile boolean highInitialized;
    private volatile boolean lowInitialized;
    private volatile boolean asyncInitialized;
    private boolean asyncStarted;

    private InitManager() {
    }

    public static InitManager getInstance() {
        if (instance == null) {
            synchronized (InitManager.class) {
                if (instance == null) {
                    instance = new InitManager();
                }
            }
        }
        return instance;
    }

    public InitManager setInitType(InitType initType) {
        this.initType = initType;
        return this;
    }

    public void init(Application application, WDInitialize initializer) {
        this.application = application;
        this.initializer = initializer;
    }

    /**
     * The system type runs every group now on the caller's thread. The optimized type runs the core
     * group now and the async group on its own thread; the launch page runs the others.
     */
    public void startInit() {
        WDInitHelper.e("InitManager startInit, init type:" + initType);
        initCore(application);
        if (initType == InitType.SYSTEM) {
            initHigh(application);
            initLow(application);
            initAsync(application);
            return;
        }
        startAsync(application);
    }

    /**
     * Runs the async group on its own init thread.
     */
    public void startAsync(final Application application) {
        InitThreadFactory.newInitThread("AsyncInit", new LaunchTask() {
            @Override
            public void prepare() {
                WDInitHelper.e("======> Async SDK Prepare...");
            }

            @Override
            public void run() {
                initAsync(application);
            }

            @Override
            public void finish() {
                WDInitHelper.e("======> Async SDK Finish...");
            }
        }).start();
    }

    /**
     * Runs every group that has not run yet on the caller's thread.
     */
    public void finish() {
        initCore(application);
        initHigh(application);
        initLow(application);
        initAsync(application);
    }

    public synchronized void initCore(Application application) {
        if (coreInitialized || initializer == null) {
            return;
        }
        initializer.onBaseSDKInit(application, true);
        coreInitialized = true;
    }

    public synchronized void initHigh(Application application) {
        if (highInitialized || initializer == null) {
            return;
        }
        initializer.onBusinessSDKInit(application, true);
        highInitialized = true;
    }

    public synchronized void initLow(Application application) {
        if (lowInitialized || initializer == null) {
            return;
        }
        initializer.onTechSDKInit(application, true);
        lowInitialized = true;
    }

    public void initAsync(Application application) {
        WDInitialize current;
        synchronized (this) {
            if (asyncStarted || initializer == null) {
                return;
            }
            asyncStarted = true;
            current = initializer;
        }
        current.onExternalSDKInit(application, false);
        asyncInitialized = true;
    }

    public boolean isCoreInitialized() {
        return coreInitialized;
    }

    public boolean isHighInitialized() {
        return highInitialized;
    }

    public boolean isLowInitialized() {
        return lowInitialized;
    }

    public boolean isAsyncInitialized() {
        return asyncInitialized;
    }
}
