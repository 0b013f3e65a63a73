package com.fenvolin.lib.analysis;

/**
 * @Description : 用于注册和维护埋点自定义id
 */
public class CustomMonitorId {

    //检查原始cuid不合法
    public static final String CUSTOM_CUID_CHECK = "2017041101";

    //cuid为空
    public static final String CUSTOM_USER_ID_NULL = "2017041201";

}
