/*
 * Serializable holder for image-library settings, grouped under one nested Android section of
 * string values and boolean switches. The nested class is also Serializable, so the whole object
 * can be serialized.
 */
package com.qualator.wdimage.imagelib.config;

import java.io.Serializable;

public class ImgConfigDO implements Serializable {
    public Android android;

    public static class Android implements Serializable{
        @Deprecated
        public String client;
        @Deprecated
        public String webview;
        @Deprecated
        public String webp;
        public String unifyHosts;
        public String gifAddParamsHosts;
        public String gifEnableWebp;
        public boolean useCustomWebpInPie;
        public boolean isUnifyHostEnableHttps; //统一hosts是否需要走https
        public boolean enableBlurLoad; //是否开启模糊加载
        public boolean enableUploadFetcherBuildTime; //是否上报图片请求构建耗时
    }
}
