/*
 * Serializable holder for three live-room counters (access, favour and online), with the same
 * names and types as in InteractionBean; toString prints all three.
 */
package com.jalnelix.live.push.bean.socket;

import java.io.Serializable;

/**
 * 直播在线信息
 */

public class OnlineInfoBean implements Serializable {
    public int accessNum;
    public int favourNum;
    public int onlineNum;

    @Override
    public String toString() {
        return "OnlineInfoBean{" +
                "accessNum=" + accessNum +
                ", favourNum=" + favourNum +
                ", onlineNum=" + onlineNum +
                '}';
    }
}
