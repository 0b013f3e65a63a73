/*
 * Lets a page supply its own non-null spm string through spm().
 */
package com.jalnelix.android.lib.ut;

import android.support.annotation.NonNull;

import com.qualator.framework.annotation.Export;

@Export
public interface IPageAlias {
    /**
     * 获取页面的spm
     */
    @NonNull
    String spm();
}
