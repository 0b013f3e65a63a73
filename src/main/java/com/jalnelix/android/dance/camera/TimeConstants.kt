/*
 * Declares file-private factors for converting nanoseconds to milliseconds and seconds.
 */
package com.jalnelix.android.dance.camera

private const val NANOS_PER_MILLISECOND = 1_000_000L
private const val NANOS_PER_SECOND = 1_000_000_000L
