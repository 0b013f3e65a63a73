/*
 * Size function that returns zero for every id it is given.
 */
package com.dalririo.android.lib.shark

internal object ZeroSizeOfId : (Long) -> Int {
    override fun invoke(@Suppress("UNUSED_PARAMETER") id: Long): Int {
        return 0
    }
}
