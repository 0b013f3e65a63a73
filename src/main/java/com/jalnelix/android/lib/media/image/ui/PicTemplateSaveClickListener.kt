/*
 * Handles the save-template button: it marks the activity as editing, then checks for unsaved
 * edits before it calls saveTemplate.
 */
package com.jalnelix.android.lib.media.image.ui

import android.view.View
import android.widget.Toast
import com.jalnelix.android.lib.media.imagebox.R

internal class PicTemplateSaveClickListener(
    private val activity: PicTemplateActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.markEditing()
        if (activity.hasUnsavedEdits()) {
            // Unsaved edits with an image lead to a confirmation before saving; a null wrapper or
            // no image shows a toast instead, and nothing is saved.
            activity.getWrapper()?.let { wrapper ->
                if (wrapper.hasImage()) {
                    activity.confirmLeave(
                        activity.getString(R.string.imagebox_template_not_save_cancel)
                    ) { activity.saveTemplate() }
                    return
                }
            }
            Toast.makeText(activity, "要先上传图片哦", Toast.LENGTH_LONG).show()
        } else {
            activity.saveTemplate()
        }
    }

}
