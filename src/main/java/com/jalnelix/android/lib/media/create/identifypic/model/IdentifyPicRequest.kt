package com.jalnelix.android.lib.media.create.identifypic.model

import java.io.Serializable

/**
 * 拍照识别请求(subject.identification)
 */
class IdentifyPicRequest : Serializable {
    var imageUrl: String? = null   // 已上传图片的地址
    var source: Int? = null        // 来源，未传时不带
}
