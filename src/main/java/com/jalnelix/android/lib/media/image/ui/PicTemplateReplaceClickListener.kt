/*
 * Handles the replace-template button by checking the activity for unsaved edits before it calls
 * replaceTemplate.
 */
package com.jalnelix.android.lib.media.image.ui

import android.view.View
import android.widget.Toast
import com.jalnelix.android.lib.media.imagebox.R

internal class PicTemplateReplaceClickListener(
    private val activity: PicTemplateActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.hasUnsavedEdits()) {
            // With unsaved edits and an image present, the user must confirm before the template
            // is replaced; a null wrapper or no image shows a toast instead.
            activity.getWrapper()?.let { wrapper ->
                if (wrapper.hasImage()) {
                    activity.confirmLeave(
                        activity.getString(R.string.imagebox_template_not_replace_cancel)
                    ) { activity.replaceTemplate() }
                    return
                }
            }
            Toast.makeText(activity, "要先上传图片哦", Toast.LENGTH_LONG).show()
        } else {
            activity.replaceTemplate()
        }
    }

}
