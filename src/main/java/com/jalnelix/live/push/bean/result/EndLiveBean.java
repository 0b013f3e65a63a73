/*
 * Result of ending a live; data holds the server's boolean answer and is false when absent.
 */
package com.jalnelix.live.push.bean.result;

/**
 * 结束直播
 */
public class EndLiveBean extends BaseLiveBean {


    public boolean data;

}
