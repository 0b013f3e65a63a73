/*
 * Holds the result of adding a feed: a share string and the new feed id, both null until set.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import java.io.Serializable

class AddFeedResponse : Serializable {

    var h5Share: String? = null
    var feedId: Long? = null


    override fun toString(): String {
        return "AddFeedResponse{" +
                "h5Share='" + h5Share + '\''.toString() +
                ", feedId=" + feedId +
                '}'.toString()
    }
}
