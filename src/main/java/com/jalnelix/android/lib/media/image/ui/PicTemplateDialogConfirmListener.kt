/*
 * Dismisses the confirm/cancel dialog first, then runs the supplied callback, so the action
 * happens after the dialog closes.
 */
package com.jalnelix.android.lib.media.image.ui

import android.view.View
import com.jalnelix.android.lib.media.base.widget.ConfirmCancelDialog

internal class PicTemplateDialogConfirmListener(
        private val dialog: ConfirmCancelDialog,
        private val function: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        function.invoke()
    }

}
