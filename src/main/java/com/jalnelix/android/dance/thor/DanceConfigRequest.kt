/*
 * Holds the auth string sent when requesting the config.
 */
package com.jalnelix.android.dance.thor

data class DanceConfigRequest(
    var auth: String
)
