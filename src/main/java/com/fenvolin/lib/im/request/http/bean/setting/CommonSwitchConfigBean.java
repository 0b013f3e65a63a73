package com.fenvolin.lib.im.request.http.bean.setting;

/**
 * 一个开关的设置（满意度评价、群自动消息、顾客群入口）：与保存请求同样的 openStatus、silentMode
 */
public class CommonSwitchConfigBean {
    public String openStatus;
    public String silentMode;
}
