/*
 * Handle for an in-flight request that lets the caller cancel it.
 */
package com.jalnelix.android.lib.video.base.upload;

public interface RequestCancelable {

    void cancel();
}
