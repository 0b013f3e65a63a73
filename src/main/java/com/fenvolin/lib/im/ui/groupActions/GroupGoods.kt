package com.fenvolin.lib.im.ui.groupActions

import java.io.Serializable

/**
 * 群里可发的一件商品：名称、价格区间、图片（无图时用海报）
 */
class GroupGoods : Serializable {
    var groupName: String? = null
    var minPrice: String? = null
    var maxPrice: String? = null
    var poster: String? = null
    var imgData: ArrayList<ImgData> = ArrayList()

    class ImgData : Serializable {
        var img: String? = null
    }
}

/** 群商品的一页 */
class GroupGoodsListBean {
    var list: List<GroupGoods>? = null
}
