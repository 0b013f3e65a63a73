/*
 * Holds a single shared string key for the Weex code.
 */
package wdb.android.jalnelix.com.basewx.constant;

public class WdbWxConstants {

    /**
     * key 代表店铺是否需要降级
     */
    public static final String KEY_DOWN_GRADE = "weex_shop_down_grade";


}
