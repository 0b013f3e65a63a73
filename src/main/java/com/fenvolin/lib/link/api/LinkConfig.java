/*
 * Holds the settings for one long link: an environment code (ENV_ONLINE, ENV_PRE or ENV_DAILY), a
 * protocol code (TYPE_WS or TYPE_TCP) and an optional custom host. LinkHelper.init saves the env
 * and type codes to preferences, and picks the endpoint from the env code and the host.
 */
package com.fenvolin.lib.link.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class LinkConfig {

    /**
     * 长链连接环境
     */
    public static final int ENV_ONLINE = 0;
    public static final int ENV_PRE = 1;
    public static final int ENV_DAILY = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnEnv {}

    /**
     * 长链连接协议类型
     */
    public static final int TYPE_WS = 0;
    public static final int TYPE_TCP = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnType {}

    /**
     * 长链环境，默认 {@link #ENV_ONLINE}
     */
    public int mConnEnv = ENV_ONLINE;

    /**
     * 长链类型，默认 {@link #TYPE_WS}
     */
    public int mConnType = TYPE_WS;

    /**
     * 自定义长链地址
     *
     * mConnEnv 既不是 {@link #ENV_ONLINE} 也不是 {@link #ENV_PRE} 时，不为空则使用该地址
     */
    public String mCustomHost;

    /**
     * 自定义的证书管理类
     */
    public static SSLSocketFactory mSSLSocketFactory = null;
    /**
     * Static like the socket factory above, so one trust manager is shared by every LinkConfig
     * rather than carried per instance.
     */
    public static X509TrustManager mX509TrustManager = null;

    @Override
    public String toString() {
        // The custom host is left out of this text.
        return "env: " + mConnEnv + ", type: " + mConnType;
    }
}
