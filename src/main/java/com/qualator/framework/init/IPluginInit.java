package com.qualator.framework.init;

import com.qualator.framework.annotation.Export;

import java.util.List;

/**
 * 插件 Application 提供的初始化任务。
 */
@Export
public interface IPluginInit {
    List<InitTask> getInitTaskList();
}
