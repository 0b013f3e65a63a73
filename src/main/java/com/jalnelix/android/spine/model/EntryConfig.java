/*
 * Server settings for the default entry: its visibility and click URL.
 */
package com.jalnelix.android.spine.model;

public class EntryConfig {
    public boolean show; // 是否显示默认入口
    public String clickUrl; // 默认入口跳转url
}
