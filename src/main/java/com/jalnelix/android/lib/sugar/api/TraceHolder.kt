/*
 * A singleton whose only function, noop, does nothing.
 */
package com.jalnelix.android.lib.sugar.api

object TraceHolder {
    fun noop() {

    }
}
