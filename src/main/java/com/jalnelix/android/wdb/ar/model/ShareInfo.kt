/*
 * Carries the title, subtitle, picture and link used for sharing.
 */
package com.jalnelix.android.wdb.ar.model

data class ShareInfo(
        val title: String,
        val subTitle: String,
        val picture: String,
        val url: String
)
