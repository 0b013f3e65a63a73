/*
 * Single entry point for requests: each method fetches the network manager from ACCoreConfig at
 * call time and passes the request straight through, so a manager replaced in the config is used
 * from the next call on.
 */
package com.jalnelix.android.lib.wdaccount.core.network;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACAbsRequest;

/**
 * 提供的网络请求的工具类
 *
 */
public enum ACThorClient {
    /**
     * The only constant; callers reach every method through INSTANCE.
     */
    INSTANCE;
    
    // 异步请求
    public void execute(final ACAbsRequest request) {
        ACCoreConfig.getInstance().getNetworkManager().execute(request);
    }
    
    // 异步请求，并添加回调
    public void execute(final ACAbsRequest request, final ACINetworkRawCallback callback) {
        ACCoreConfig.getInstance().getNetworkManager().execute(request, callback);
    }
    
    // 异步请求，并添加回调，可指定回调的线程
    public void execute(final ACAbsRequest request, final ACINetworkRawCallback callback, boolean runOnUI) {
        ACCoreConfig.getInstance().getNetworkManager().execute(request, callback, runOnUI);
    }
    
    // 同步请求
    public String executeSync(final ACAbsRequest request) throws ACException {
        // Returns the manager's raw string and lets its ACException propagate unchanged.
        return ACCoreConfig.getInstance().getNetworkManager().executeSync(request);
    }
}
