/*
 * Keeps at most one loading dialog in a companion field: show closes any earlier dialog before it
 * creates and shows a new one, and dismiss closes the dialog and clears the field.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.jalnelix.android.lib.media.base.widget.LoadingDialog

class LoadingDialogHelper {
    companion object {
        private var dialog: LoadingDialog? = null

        fun show(activity: Activity, cancelClickListener: () -> (Unit)) {
            dismiss()
            dialog = LoadingDialog(activity).apply {
                setMessage("模版应用中")
                setMessageColor(Color.WHITE)
                // The helper does not dismiss the dialog on cancel; the callback decides what
                // follows.
                setOnCancelClickListener(View.OnClickListener {
                    cancelClickListener()
                })
            }
            dialog?.show()
        }

        fun dismiss() {
            // Any exception from dismiss is printed and ignored, and the field is cleared either
            // way.
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dialog = null
        }
    }
}
