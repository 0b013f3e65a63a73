/*
 * Dismisses the segment activity's dialog on click, then runs the optional callback if one was
 * given.
 */
package com.jalnelix.android.lib.media.image.ui

import android.view.View

internal class PicSegmentDialogClickListener(
        private val function: (() -> Unit)?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        PicSegmentActivity.dismissDialog()
        function?.invoke()
    }

}
