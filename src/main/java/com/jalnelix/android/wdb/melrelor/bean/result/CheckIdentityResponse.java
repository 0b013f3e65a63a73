/*
 * Serializable holder for identity flags and a popularity display switch.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

public class CheckIdentityResponse implements Serializable {
    public boolean isAdmin;//是否是商家的身份
    public boolean isProxyBuyer;
    public boolean isProxyLive;
    public int popularitySwitch;//是否显示人气 1显示 0不显示
}
