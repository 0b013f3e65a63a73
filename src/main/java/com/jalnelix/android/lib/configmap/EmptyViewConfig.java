package com.jalnelix.android.lib.configmap;

/**
 * The texts that empty and error views and toasts show when the network is missing or a request
 * failed.
 */
public class EmptyViewConfig {
    private static final EmptyViewConfig CONFIG = new EmptyViewConfig();

    public String networkErrorText = "网络不给力，请检查网络设置";
    public String networkErrorButtonText = "重新加载";
    public String networkErrorHint = "网络异常，请检查网络后重试";
    public String requestErrorText = "加载失败了，请稍后再试";
    public String requestErrorButtonText = "重新加载";
    public String requestErrorHint = "请求失败，请稍后重试";

    public static EmptyViewConfig getConfig() {
        return CONFIG;
    }
}
