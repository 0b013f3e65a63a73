/*
 * Puts the marker from=mine into a caller's parameter map, replacing any existing from value.
 */
package com.jalnelix.android.wdb.my.util

object FromMineTagger {
    fun addFromMineTag(params: MutableMap<String, String>) {
        params["from"] = "mine"
    }
}
