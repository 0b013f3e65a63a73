/*
 * Reports entering and leaving a sub-venue page as click events named "enterSub" and "exitSub";
 * each int argument is sent as a decimal string, so type 2 becomes "2".
 */
package com.jalnelix.android.wdb.main.util;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;

/**
 * 分会场页面统计
 */
public class SubPageTracker {

    public static final int SUB_TYPE_0 = 0;

    public static final int SUB_TYPE_1 = 1;

    public static final int SUB_TYPE_2 = 2;

    /**
     * 进入分会场
     * @param type 分会场类型
     */
    public static void commitEnterSubEvent(int type) {
        NullMap map = new NullMap();
        map.put("type", type + "");
        WDUT.commitClickEvent("enterSub", map);
    }

    /**
     * 从分会场离开
     * @param type 分会场类型
     * @param result 离开结果
     * @param userAction 用户操作
     */
    public static void commitExitSubEvent(int type, int result, int userAction) {
        NullMap map = new NullMap();
        map.put("type", type + "");
        map.put("result", result + "");
        map.put("userAction", userAction + "");
        WDUT.commitClickEvent("exitSub", map);
    }
}
