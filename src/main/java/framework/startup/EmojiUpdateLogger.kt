/*
 * Emoji update listener that only writes an info log under the tag "emojiConfig";
 * EmoticonManagerTask registers it.
 */
package framework.startup

import android.util.Log
import com.jalnelix.lib.emojimanager.util.EmojiUpdateListener

class EmojiUpdateLogger : EmojiUpdateListener {

    override fun onEmojiUpdate() {
        Log.i("emojiConfig", "onEmojiUpdate")
    }
}
