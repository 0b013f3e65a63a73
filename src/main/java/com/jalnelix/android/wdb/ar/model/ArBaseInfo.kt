/*
 * Holds a track type and two resource strings, none of them nullable.
 */
package com.jalnelix.android.wdb.ar.model

data class ArBaseInfo constructor(
    val trackType:Int,
    val trackResource: String,
    val  commonResource: String
)
