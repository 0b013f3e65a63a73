/*
 * Holds only constants; the flag values are the strings "1" and "0", not ints.
 */
package com.jalnelix.android.wdb.goods.util;

public class TabConstants {
    /**
     * 页面kv传递中使用的tabIndex键及其取值
     */
    public static final String TAB_INDEX = "tabIndex";
    public static final String ON_VALUE = "1";
    public static final String OFF_VALUE = "0";
}
