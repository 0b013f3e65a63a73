/*
 * A no-argument, no-result callback for signalling that an action occurred.
 */
package com.jalnelix.android.wdb.buyertip.view;

public interface ActionCallback {
    void onAction();
}
