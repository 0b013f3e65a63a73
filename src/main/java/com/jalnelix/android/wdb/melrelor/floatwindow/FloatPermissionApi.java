/*
 * Contract for overlay-permission helpers: whether a check applies, asking for the permission, and
 * testing whether it is held.
 */
package com.jalnelix.android.wdb.melrelor.floatwindow;

import android.content.Context;

public interface FloatPermissionApi {

    /**
     * 权限相关的方法
     */
    public abstract boolean isSupported();

    boolean requestPermission(Context context);

    boolean hasPermission(Context context);
}
