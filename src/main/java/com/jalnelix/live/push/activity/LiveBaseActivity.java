/*
 * Base activity for the live screens; findView returns a found view already cast to the caller's
 * expected type.
 */
package com.jalnelix.live.push.activity;

import android.support.annotation.IdRes;

import com.fenvolin.compat.permission.WDPermissionActivity;

/**
 * Activity基类
 * 封装了Activity需要的共用方法
 */
public class LiveBaseActivity extends WDPermissionActivity {

  /**
   * 获取控件，泛型避免类型转化
   */
  protected final <T> T findView(@IdRes int id) {
    return (T) findViewById(id);
  }
}
