/*
 * Native size function that ignores the id and returns zero.
 */
package com.dalririo.android.lib.shark

internal object ZeroNativeSize : (Long) -> Int {
    override fun invoke(@Suppress("UNUSED_PARAMETER") id: Long): Int {
        return 0
    }
}
