/*
 * Business container narrowing BaseBusiness to picture-template materials, with toString reporting
 * its own class name.
 */
package com.jalnelix.android.lib.media.materialbox.model

class PicTmpBusiness : BaseBusiness<PictureTemplateMaterial>() {

    /**
     * Redeclared with its own backing field, starting empty.
     */
    override var materialContentList: List<PictureTemplateMaterial> = emptyList()

    override fun toString(): String {
        return "PicTmpBusiness(bizType=$bizType, materialContentList=$materialContentList)"
    }

    companion object {
        private const val serialVersionUID = 5990939387657237756L
    }

}
