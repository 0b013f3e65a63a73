/*
 * Response holding one nullable directUrl, which stays null until it is assigned.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.models

import java.io.Serializable

/**
 * 生成生活四宫格(返回)
 */
class LifeBoxTakePostResponse : Serializable {
    var directUrl: String? = null
}
