package com.jalnelix.android.lib.media.create.lifefourbox.models

import java.io.Serializable

/**
 * 获取生活四宫格资源(请求)
 */
class LifeBoxResourceRequest(
    var activityId: String
) : Serializable
