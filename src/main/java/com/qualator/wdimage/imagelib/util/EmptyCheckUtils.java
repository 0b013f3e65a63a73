package com.qualator.wdimage.imagelib.util;

import androidx.collection.SimpleArrayMap;

/**
 * 判空工具类
 */
public class EmptyCheckUtils {

    /**
     * 判空String[]
     *
     * @param array 目标数组
     * @return true  数组为空 false 数组非空
     */
    public static boolean isEmptyArray(String[] array) {
        // Null and zero length both count as empty.
        return array == null || array.length == 0;
    }

    /**
     * 判空 SimpleArrayMap
     *
     * @param map 目标map
     * @return true  SimpleArrayMap为空 false SimpleArrayMap 非空
     */
    public static boolean isEmptyMap(SimpleArrayMap<?, ?> map) {
        // A null map and a map of size 0 both count as empty.
        return map == null || map.size() == 0;
    }
}
