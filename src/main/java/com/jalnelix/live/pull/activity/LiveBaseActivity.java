/*
 * Permission-aware base activity adding findView, which casts findViewById's result to whatever
 * type the caller assigns.
 */
package com.jalnelix.live.pull.activity;

import android.support.annotation.IdRes;

import com.fenvolin.compat.permission.WDPermissionActivity;

public class LiveBaseActivity extends WDPermissionActivity {

    protected final <T> T findView(@IdRes int id) {
        return (T) findViewById(id);
    }
}
