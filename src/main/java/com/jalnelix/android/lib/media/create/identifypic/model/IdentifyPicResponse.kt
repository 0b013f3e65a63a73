package com.jalnelix.android.lib.media.create.identifypic.model

import java.io.Serializable

/**
 * 拍照识别结果：主体在原图中的区域与结果页地址
 */
class IdentifyPicResponse : Serializable {
    var left: Float? = null
    var top: Float? = null
    var width: Float? = null
    var height: Float? = null
    var sourceUrl: String? = null  // 结果页地址

    override fun toString(): String {
        return "IdentifyPicResponse(left=$left, top=$top, width=$width, height=$height, sourceUrl=$sourceUrl)"
    }
}
