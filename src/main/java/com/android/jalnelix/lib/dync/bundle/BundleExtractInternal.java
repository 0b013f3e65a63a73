/*
 * Defines only the public key constant "extra" and a private log tag.
 */
package com.android.jalnelix.lib.dync.bundle;

public class BundleExtractInternal {
  private static final String TAG = "BundleExtractInternal";
  public static final String BUNDLE_EXTRA = "extra";
}
