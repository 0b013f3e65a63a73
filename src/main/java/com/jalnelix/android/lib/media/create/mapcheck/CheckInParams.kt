/*
 * Immutable check-in inputs: auth, themeColor and addressName are required, while the names, the
 * main auth pair and poiId may be null.
 */
package com.jalnelix.android.lib.media.create.mapcheck

data class CheckInParams(
    val auth: String,
    val authName: String?,
    val mainAuth: String?,
    val mainAuthName: String?,
    val themeColor: String,
    val addressType: Int,
    val latitude: Double,
    val longitude: Double,
    val poiId: String?,
    val addressName: String,
)
