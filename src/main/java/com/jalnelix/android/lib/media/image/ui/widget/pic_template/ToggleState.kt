/*
 * Holds one mutable on/off flag that starts disabled.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

class ToggleState {

    var enabled = false
}
