/*
 * Holds constants for live features; the AppID enum maps each app constant to its short string id.
 */
package com.jalnelix.live.push.func;

/**
 * 直播相关常量
 */

public class LiveConstant {
    public enum AppID {
        IDEA_LIFE("kd"),
        WD_BUYER("wdbuyer"),
        BAN_JIA("banjia"),
        GLOBAL_BUY("globalbuy");

        public String appId;
        AppID(String id) {
            appId = id;
        }
    }
}
