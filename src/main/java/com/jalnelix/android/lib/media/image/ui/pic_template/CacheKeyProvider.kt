/*
 * Supplies a string cache key; Source and Output appear in no member.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

interface CacheKeyProvider<Source, Output> {
    fun cacheKey():String
}
