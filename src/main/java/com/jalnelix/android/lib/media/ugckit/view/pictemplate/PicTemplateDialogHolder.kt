/*
 * Keeps one progress dialog in a companion-held field, so it is shared across callers. Showing a
 * new dialog first dismisses the previous one. Tapping cancel dismisses the dialog before it runs
 * the caller's callback.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate

import android.app.Activity
import android.view.View
import com.jalnelix.android.lib.media.base.widget.GenerateProgressDialog

class PicTemplateDialogHolder {

    companion object {

        private var dialog: GenerateProgressDialog? = null

        fun showDialog(activity: Activity, cancelClickListener: () -> Unit) {
            // Closes any dialog still open, so only the newest one stays tracked.
            dismissDialog()
            dialog = GenerateProgressDialog(activity).apply {
                showTip("模版应用中")
                setProgress(-1)
                setCancelClickListener(View.OnClickListener {
                    dismissDialog()
                    cancelClickListener.invoke()
                })
                show()
            }
        }

        fun dismissDialog() {
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The field is cleared even when dismiss throws, so the next show starts fresh.
            dialog = null
        }

    }

}
