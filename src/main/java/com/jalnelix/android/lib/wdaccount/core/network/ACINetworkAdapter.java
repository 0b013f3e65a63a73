package com.jalnelix.android.lib.wdaccount.core.network;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACAbsRequest;

/**
 * 网络请求的统一接口
 *
 */
public interface ACINetworkAdapter {
    
    // 同步请求
    String executeSync(ACAbsRequest request) throws ACException;
    
    // 一般的异步请求
    void execute(final ACAbsRequest request);
    
    // 异步请求，并添加回调
    void execute(final ACAbsRequest request, final ACINetworkRawCallback callback);
    
    // 异步请求，并添加回调，可指定回调的线程
    void execute(final ACAbsRequest request, final ACINetworkRawCallback callback, boolean callbackOnUI);
}
