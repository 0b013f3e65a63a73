/*
 * Lets the host decide, for each URL, whether the web view should stop loading it and handle it
 * itself.
 */
package com.jalnelix.android.lib.wdaccount.export.hybrid;

import android.content.Context;

import com.qualator.framework.annotation.Export;

@Export
public interface ACWebJumpProcessor {
    /**
     * 跳转规则
     *
     * @return true 表示不再使用内核加载这个URL，其他情况请返回false
     */
    boolean shouldOverrideUrlLoading(Context context, String url);
}
