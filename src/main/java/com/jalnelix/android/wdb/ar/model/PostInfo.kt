/*
 * Carries a poster background picture and search hint text.
 */
package com.jalnelix.android.wdb.ar.model

data class PostInfo(
        val posterBgPic: String,
        val posterSearchHint: String
)
