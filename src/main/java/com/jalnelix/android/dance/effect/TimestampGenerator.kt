/*
 * Maps deltas to strictly increasing timestamps via a self-adjusting offset.
 */
package com.jalnelix.android.dance.effect

internal class TimestampGenerator {
    var lastValue = 0L

    private var offset = 0L

    fun nextTimestamp(delta: Long): Long {
        var timestamp = delta + offset
        // Last 10, delta 5: offset 6, gives 11.
        if (timestamp <= lastValue) {
            offset = lastValue + 1L - delta
            timestamp = delta + offset
        }
        lastValue = timestamp
        return lastValue
    }
}
