package com.jalnelix.android.dance.camera

/**
 * Tiers split total pixel count (width × height) into contiguous, non-overlapping ranges from 0 to
 * Int.MAX_VALUE, so every size falls in exactly one tier; 1280×720 = 921,600 lands in HD.
 */
enum class Resolution(val pixelRange: IntRange, val displayName: String) {
    /**
     * For SD resolution (480P)
     */
    SD(
        pixelRange = IntRange(
            0,
            614_400,
        ), displayName = "480P"
    ),

    /**
     * For HD resolution (720P)
     */
    HD(
        pixelRange = IntRange(
            614_400 + 1,
            1280 * 1170,
        ),
        displayName = "720P"
    ),

    /**
     * For FHD resolution (1080P)
     */
    FHD(
        pixelRange = IntRange(
            1280 * 1170 + 1,
            2000 * 1440,
        ),
        displayName = "1080P"
    ),

    /**
     * For QHD resolution (2K)
     */
    QHD(
        pixelRange = IntRange(
            2000 * 1440 + 1,
            3120 * 1920,
        ),
        displayName = "2K"
    ),

    /**
     * For UHD resolution (4K)
     */
    UHD(
        pixelRange = IntRange(
            3120 * 1920 + 1,
            Int.MAX_VALUE,
        ),
        displayName = "4K"
    ),
}
