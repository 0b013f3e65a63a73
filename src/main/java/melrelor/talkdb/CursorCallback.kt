/*
 * Receives the cursor from a TalkDBManager query that was run with a callback.
 */
package melrelor.talkdb

import android.database.Cursor

interface CursorCallback {
    fun onCursorLoaded(cursor: Cursor)
}
