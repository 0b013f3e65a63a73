/*
 * Click handler that only dismisses the given confirm/cancel dialog and runs no further action.
 */
package com.jalnelix.android.lib.media.image.ui

import android.view.View
import com.jalnelix.android.lib.media.base.widget.ConfirmCancelDialog

internal class PicTemplateDialogCancelListener(
        private val dialog: ConfirmCancelDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
