package com.jalnelix.android.lib.media.create.lifefourbox.models

import java.io.Serializable

/**
 * 生成生活四宫格(发送)
 */
class LifeBoxTakePost(
    var activityId: String,        // 活动ID
    var itemId: String,            // 宝贝ID
    var compositeGraph: String,    // 合成图片
    var thumbnails: List<String>,   // 缩略图列表
    var heightVid: String,         // 合成视频高
    var heightThumbnail: String,   // 合成缩略图高
    var widthVid: String,          // 合成视频宽
    var widthThumbnail: String    // 合成缩略图宽
) : Serializable
