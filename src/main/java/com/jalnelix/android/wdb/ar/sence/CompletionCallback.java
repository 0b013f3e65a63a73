/*
 * Single-method callback that signals an operation has finished, carrying no result.
 */
package com.jalnelix.android.wdb.ar.sence;

public interface CompletionCallback {
    void onComplete();
}
