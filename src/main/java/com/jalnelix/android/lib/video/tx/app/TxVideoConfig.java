/*
 * Process-wide singleton that holds the active VideoCoreBuilder and a route provider created once
 * in the constructor. A builder set with setPageBuilder overrides the core builder in
 * getCoreBuilder until clearPageBuilder removes it, after which the core builder is returned
 * again.
 */
package com.jalnelix.android.lib.video.tx.app;

import com.jalnelix.android.lib.video.base.VideoCoreBuilder;
import framework.video.VideoCoreRouteProvider;

/**
 * 基础配置
 */

public class TxVideoConfig {

    private VideoCoreBuilder coreBuilder;

    /**
     * Takes precedence while set; whoever sets it must call clearPageBuilder to make the core
     * builder visible again.
     */
    private VideoCoreBuilder pageBuilder;

    private VideoCoreRouteProvider videoCoreRouteProvider;

    private static TxVideoConfig instance;

    private TxVideoConfig() {
        videoCoreRouteProvider = new TxVideoCoreRouteProvider();
    }

    public static TxVideoConfig getInstance() {
        // Locking on the class object means the instance is created once even if threads race on
        // the first call.
        synchronized (TxVideoConfig.class) {
            if (instance == null) {
                instance = new TxVideoConfig();
            }
        }
        return instance;
    }

    public VideoCoreBuilder getCoreBuilder() {
        if (pageBuilder != null) {
            return pageBuilder;
        }
        return coreBuilder;
    }

    public TxVideoConfig setCoreBuilder(VideoCoreBuilder coreBuilder) {
        this.coreBuilder = coreBuilder;
        return this;
    }

    public void setPageBuilder(VideoCoreBuilder obj) {
        this.pageBuilder = obj;
    }

    public void clearPageBuilder() {
        pageBuilder = null;
    }

    public VideoCoreRouteProvider getVideoCoreRouteProvider() {
        return videoCoreRouteProvider;
    }
}
