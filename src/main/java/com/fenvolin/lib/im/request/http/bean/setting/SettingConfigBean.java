package com.fenvolin.lib.im.request.http.bean.setting;

/**
 * 用户设置（setting.user）的响应类型；SettingManager 缓存它并交给调用方
 */
public class SettingConfigBean {
}
