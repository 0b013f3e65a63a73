/*
 * Emoji update listener that only writes an info log under the tag "emojiConfig" each time it
 * executes.
 */
package melrelor.startup

import android.util.Log
import com.jalnelix.lib.emojimanager.util.EmoticonTask

class EmoticonUpdateLogger internal constructor() : EmoticonTask {
    override fun execute() {
        Log.i("emojiConfig", "onEmojiUpdate")
    }
}
