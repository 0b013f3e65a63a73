package com.fenvolin.lib.im.extension;

import com.fenvolin.lib.im.image.BaseImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 消息、联系人类型的扩展配置：子类用 MessageHandle、ContactHandle 标出常量，ExtensionConfigManager 反射读取
 */
public abstract class AbsExtensionConfig implements IIMRunConfig {

    /**
     * 媒体类型 -> detail 里表示显示类型的键
     */
    public abstract Map<Integer, String> getMsgShowTypeKeyMap();

    /**
     * 聊天页“+”面板里的功能项
     */
    public abstract ArrayList<IMBulkItem> getBulkItemList();

    @Override
    public BaseImageLoader createImageLoader() {
        return null;
    }

    @Override
    public IMReportAdapter createReport() {
        return null;
    }
}
