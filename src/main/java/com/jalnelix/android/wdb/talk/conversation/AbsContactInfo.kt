/*
 * Base contact type whose equality and hash code depend only on the id, so name and avatar may
 * change freely.
 */
package com.jalnelix.android.wdb.talk.conversation

import java.io.Serializable

abstract class AbsContactInfo(val mId: String) : Serializable {

    var name: String? = ""
    var headUrl: String? = null

    override fun equals(other: Any?): Boolean {
        return mId == (other as? AbsContactInfo)?.mId
    }

    override fun hashCode(): Int {
        return mId.hashCode()
    }

}
