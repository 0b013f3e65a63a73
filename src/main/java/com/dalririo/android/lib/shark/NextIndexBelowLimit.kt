/*
 * Moves an index forward by one while it is below the shared limit; with limit 3, 2 gives 3 and 3
 * gives null.
 */
package com.dalririo.android.lib.shark

import kotlin.jvm.internal.Ref

internal class NextIndexBelowLimit(private val lastNotLeakingElementIndex: Ref.IntRef) : (Int) -> Int? {
    override fun invoke(elementIndex: Int): Int? {
        return if (elementIndex < lastNotLeakingElementIndex.element) {
            elementIndex + 1
        } else
            null
    }
}
