/*
 * Supplies a comparator that sorts nullable Int values by numeric value.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

/**
 * Integer 按数值升序比较，参数为 null 时抛出异常
 */
internal object IntegerComparator : Comparator<Int?> {
    override fun compare(x: Int?, y: Int?): Int = x!!.compareTo(y!!)
}
