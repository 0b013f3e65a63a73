/*
 * Page type constants used as position keys in IdentifyPagerAdapter's fragment map.
 */
package com.jalnelix.android.lib.media.create.identifypic.adapter

object  PageType{
    /**
     * 拍照识别页
     */
    const val PAGE_IDENTIFY = 0
    /**
     * 扫码页
     */
    const val PAGE_QR_CODE = 1
}
