/*
 * Moves an index back by one while it is above the shared limit; with limit 1, 2 gives 1 and 1
 * gives null.
 */
package com.dalririo.android.lib.shark

import kotlin.jvm.internal.Ref

internal class PreviousIndexAboveLimit(private val firstLeakingElementIndex: Ref.IntRef) : (Int) -> Int? {
    override fun invoke(elementIndex: Int): Int? {
        return if (elementIndex > firstLeakingElementIndex.element) {
            elementIndex - 1
        } else
            null
    }
}
