package com.fenvolin.lib.im.request.http.bean.setting;

/**
 * 客服机器人设置的响应类型；SettingManager 把它原样交给调用方
 */
public class RobotConfigBean {
}
