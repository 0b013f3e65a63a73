/*
 * Pairs an image view and its selection view with optional picture, video and mask paths. The
 * constructor copies all five arguments into mutable properties, and each path defaults to null.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.models

import android.view.View
import com.qualator.wdimage.imagelib.view.WdImageView

/**
 * 选中的图片信息
 */
class SelectedPicture (pictureView: WdImageView, selectView: View,picturePath: String? = null,videoPath: String? = null,maskPath: String? = null) {
    var picturePath: String? = null
    var videoPath: String? = null
    var maskPath: String? = null
    var pictureView: WdImageView
    var selectView: View

    init {
        this.pictureView = pictureView
        this.selectView = selectView
        this.picturePath = picturePath
        this.videoPath = videoPath
        this.maskPath = maskPath
    }
}
