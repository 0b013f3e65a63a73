/*
 * Holds one process-wide application Context: the first non-null context passed to init is kept,
 * and getContext returns null until then.
 */
package com.jalnelix.android.wdb.ar.util;

import android.content.Context;

public class AppContextHolder {

  private static Context appContext;

  public static synchronized void init(Context context) {
    if (appContext == null) {
      if (context != null) {
        appContext = context.getApplicationContext();
      }
    }
  }

  public static Context getContext() {
    return appContext;
  }
}
