/*
 * Converts group ids between raw values and values raised by a fixed offset of 100000000000.
 */
package com.fenvolin.lib.im.util

object GroupIdUtil {

    private const val groupIdOffset = 100000000000L //1000亿

    /**
     * "100000000042" gives 42; "42", a non-number or an empty string gives defaultId.
     */
    fun parseGroupId(uniqueGroupId: String, defaultId: Long): Long {
        var removeOffsetValue = defaultId

        uniqueGroupId.toLongOrNull()?.let {
            if (it >= groupIdOffset) {
                removeOffsetValue = it - groupIdOffset
            }
        }

        return removeOffsetValue
    }

    /**
     * 给ID加上偏移量
     */
    fun addOffset(id: Long) = id + groupIdOffset

    fun removeOffset(id: Long) = if (id >= groupIdOffset) {
        id - groupIdOffset
    } else {
        id
    }

    /**
     * Inclusive range, so exactly twice the offset still counts.
     */
    fun isOffsetId(id: Long) = id in groupIdOffset..(groupIdOffset * 2)
}
