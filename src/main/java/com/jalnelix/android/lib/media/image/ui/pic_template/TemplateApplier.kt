/*
 * Hands a freshly picked bitmap on toward the setter.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

import android.app.Activity
import android.graphics.Bitmap
import com.jalnelix.android.lib.media.image.ui.UserPicSetter

//处理图片回填
interface TemplateApplier {
    /**
     * PicTemplatePicker calls this on the UI thread.
     */
    fun apply(activity: Activity, newBitmap: Bitmap, setter: UserPicSetter?)
}
