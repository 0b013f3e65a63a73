/*
 * Serializable holder for a callback object from the JS layer. Every instance field is a public
 * String that callers read and write directly. LOGIN_CHANNEL_BJ and LOGIN_CHANNEL_HZ name the
 * platform types a JS channel login returns.
 */
package com.fenvolin.qualator.buyer.hybrid.callback;

import java.io.Serializable;

/**
 * js层的回调对象
 */
public class WebLoginCallbackInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    /** js channel 登录返回的平台类型 */
    public static final String LOGIN_CHANNEL_BJ = "BJ";
    public static final String LOGIN_CHANNEL_HZ = "HZ";

    public String callbackFunc;

    public String action;
    public String url;
    public String extparam;
    public String id;
    public String type;
    public String callbackUrl;
    public String title;
    public String platform;
    public String channel;

}
