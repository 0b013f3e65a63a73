/*
 * Socket payload with three counts for the live session: accesses, likes and viewers online, each
 * an int defaulting to 0.
 */
package com.jalnelix.live.pull.bean.socket;

import java.io.Serializable;

/**
 * <pre>
 * @desc : 在线信息
 * </pre>
 */

public class OnlineInfoBean implements Serializable {

    public int accessNum; // 访问数
    public int favourNum; // 点赞数
    public int onlineNum; // 在线人数

    @Override
    public String toString() {
        return "OnlineInfoBean{" +
                "accessNum=" + accessNum +
                ", favourNum=" + favourNum +
                ", onlineNum=" + onlineNum +
                '}';
    }
}
