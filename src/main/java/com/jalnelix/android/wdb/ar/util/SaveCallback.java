/*
 * Receives the result of a save: a path or URI string on success, and a throwable, possibly null,
 * on failure.
 */
package com.jalnelix.android.wdb.ar.util;

public interface SaveCallback {

  void onSuccess(String path);

  void onError(Throwable throwable);
}
