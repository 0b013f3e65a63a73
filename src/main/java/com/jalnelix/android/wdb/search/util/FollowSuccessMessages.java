/*
 * Holds the fixed two-line text for a successful follow.
 */
package com.jalnelix.android.wdb.search.util;

public class FollowSuccessMessages {
    public static final String followSuccessTip = "关注成功！\n" +
            "可在 「首页-关注」 看上新动态哦";
}
