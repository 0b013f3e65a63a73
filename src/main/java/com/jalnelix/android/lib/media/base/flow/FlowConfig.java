package com.jalnelix.android.lib.media.base.flow;

/**
 * 用于设置flow过程中的一些标识信息
 */
public interface FlowConfig
{

}
