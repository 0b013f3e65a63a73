/*
 * Holds one flag for whether publishing may go ahead; it starts false, so an unset instance blocks
 * publishing.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import java.io.Serializable

class CheckBeforePublishResponse : Serializable {

    var canPublish: Boolean = false


    override fun toString(): String {
        return "CheckBeforePublishResponse{" +
                "canPublish=" + canPublish +
                '}'.toString()
    }
}
