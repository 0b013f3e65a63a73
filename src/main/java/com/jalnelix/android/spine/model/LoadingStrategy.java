/*
 * Holds strategy strings for first paint, resource success and failure.
 */
package com.jalnelix.android.spine.model;

public class LoadingStrategy {
    public String firstPaint; // 首屏加载策略
    public String onResourceReady; // 资源加载完成后的行为
    public String onResourceFail; // 资源加载失败后的行为
}
