/*
 * Describes one effect; platform defaults to "all", other strings start empty.
 */
package com.jalnelix.android.dance.thor

class EffectItem {
    var pic: String = ""
    var url: String = ""
    var name: String = ""
    var platform: String = "all"
}
