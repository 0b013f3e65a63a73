/*
 * Holds one song's URL, which starts as an empty string.
 */
package com.jalnelix.android.dance.thor

class SongInfo {
    var url: String = ""
}
