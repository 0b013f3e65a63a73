/*
 * Integer keys for the tabs, used by ChooseTabAdapter as page positions.
 */
package com.jalnelix.android.lib.media.choose.ui

object ChooseTabType {
    const val TAB_ALL = 0
    const val TAB_VIDEO = 1
    const val TAD_PHOTO = 2
}
