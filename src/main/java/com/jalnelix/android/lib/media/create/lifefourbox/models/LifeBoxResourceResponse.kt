package com.jalnelix.android.lib.media.create.lifefourbox.models

import java.io.Serializable

/**
 * 获取生活四宫格资源(返回)：模板资源包地址与宝贝ID
 */
class LifeBoxResourceResponse(
    var resource: String? = null,   // 模板资源包(zip)地址
    var itemId: String? = null      // 宝贝ID
) : Serializable
