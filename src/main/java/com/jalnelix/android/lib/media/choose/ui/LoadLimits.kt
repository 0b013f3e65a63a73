/*
 * Holds one shared integer constant for the media choose UI.
 */
package com.jalnelix.android.lib.media.choose.ui

object LoadLimits {
    const val LOAD_LIMIT = 900;
}
