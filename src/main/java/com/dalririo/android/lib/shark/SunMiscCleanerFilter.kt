/*
 * Predicate that matches only when record.j() equals the string "sun.misc.Cleaner".
 */
package com.dalririo.android.lib.shark

import shark.m

internal object SunMiscCleanerFilter : (m.c) -> Boolean {
    override fun invoke(record: m.c): Boolean =
            record.j() == "sun.misc.Cleaner"
}
