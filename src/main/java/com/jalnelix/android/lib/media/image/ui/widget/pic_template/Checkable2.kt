/*
 * Declares one query reporting whether an implementer is currently checked.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

interface Checkable2 {

    fun isChecked(): Boolean
}
