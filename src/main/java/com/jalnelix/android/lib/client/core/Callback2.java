/*
 * Callback that takes no arguments and returns nothing, invoked through call().
 */
package com.jalnelix.android.lib.client.core;

public interface Callback2 {
    void call();
}
