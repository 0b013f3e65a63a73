package com.qualator.framework.service;

import com.qualator.framework.annotation.Export;

/**
 * 插件或宿主通过 {@link com.qualator.framework.Framework#service(String)} 提供给其他模块的本地服务。
 */
@Export
public interface ILocalService {
}
