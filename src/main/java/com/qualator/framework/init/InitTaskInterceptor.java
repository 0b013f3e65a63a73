package com.qualator.framework.init;

import com.qualator.framework.annotation.Export;

/**
 * 宿主的初始化任务拦截器：返回 true 时本次不执行初始化任务。
 */
@Export
public interface InitTaskInterceptor {
    boolean intercept();
}
