/*
 * Carries the song, effect list and topic that come back with the config.
 */
package com.jalnelix.android.dance.thor

class DanceConfigResponse {
    var songs: SongInfo? = null
    var effects: List<EffectItem> = ArrayList()
    var topicName: String? = null
}
