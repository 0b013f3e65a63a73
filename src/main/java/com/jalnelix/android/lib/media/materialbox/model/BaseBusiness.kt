/*
 * Serializable base that pairs a business-type descriptor with a typed list of materials.
 * Subclasses fix T and may override the list.
 */
package com.jalnelix.android.lib.media.materialbox.model

import java.io.Serializable

/**
 * 素材的总实体类
 */
abstract class BaseBusiness<T : Material> : Serializable{
    /**
     * 业务类型信息
     */
    var bizType: BizType = BizType()

    /**
     * 真实的素材列表
     * @param T 具体类型的素材
     */
    open var materialContentList: List<T> = emptyList()

    override fun toString(): String {
        return "BaseBusiness(bizType=$bizType, materialContentList=$materialContentList)"
    }
}
