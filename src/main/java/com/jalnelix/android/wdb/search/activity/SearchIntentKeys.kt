/*
 * Groups two string key constants, source and from, in a companion object.
 */
package com.jalnelix.android.wdb.search.activity

class SearchIntentKeys {
    companion object {
        const val SOURCE = "source"
        const val FROM = "from"
    }

}
