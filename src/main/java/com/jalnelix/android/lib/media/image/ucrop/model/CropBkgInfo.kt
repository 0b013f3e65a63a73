package com.jalnelix.android.lib.media.image.ucrop.model

import java.io.Serializable

/**
 * 裁切状态下的背景信息
 */
class CropBkgInfo : Serializable {

    /**
     * 底图所用纯色值
     */
    var bkgColor: String? = null

    /**
     * 所选底图的绝对路径
     */
    var bkgPath: String? = null

    /**
     * 是否选中背景 Tab
     */
    var bkgTabSelected = false

    /**
     * 图片在底图中所占的比例
     */
    var bkgBmpScale = 1f

    /**
     * 图片在裁剪框内所占的比例
     */
    var bkgImageScaleRatio = 1f

    /**
     * 图片旋转角度
     */
    var bkgRotation = 0f

    /**
     * 图片在父容器中的左右偏移
     */
    var bkgBmpTranslateX = 0f

    /**
     * 图片在父容器中的上下偏移
     */
    var bkgBmpTranslateY = 0f

    /**
     * 图片在底图中的缩放比例
     */
    var bkgBmpRatio = 0f
}
