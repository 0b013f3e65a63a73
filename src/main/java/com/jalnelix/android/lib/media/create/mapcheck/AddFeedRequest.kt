/*
 * Mutable, Serializable set of fields for adding a feed post; every field starts null.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import java.io.Serializable

class AddFeedRequest : Serializable {

    var type: Int? = null
    var content: String? = null
    var picUrls: List<String>? = null
    var extraParams: Map<String, Any>? = null
    var relationType: Int? = null
    var poiId: String? = null
    var relationId: String? = null


    /**
     * Prints type codes, collection sizes and, for each string, whether it is null or empty (true
     * means absent), never the text or ids themselves.
     */
    override fun toString(): String {
        return "type: ${type}\n" +
                "content: ${content.isNullOrEmpty()}\n" +
                "picUrls: ${picUrls?.size ?: 0}\n" +
                "extraParams: ${extraParams?.size ?: 0}\n" +
                "relationType: ${relationType}\n" +
                "poiId: ${poiId.isNullOrEmpty()}\n" +
                "relationId: ${relationId.isNullOrEmpty()}\n"
    }
}
