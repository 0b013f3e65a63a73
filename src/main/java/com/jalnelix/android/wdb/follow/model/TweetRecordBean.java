package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

public class TweetRecordBean {
    /**
     * 服务器接口调用成功
     */
    public static final int REACH_SERVER_SUCCESS = 1;
    /**
     * 服务器接口调用失败
     */
    public static final int REACH_SERVER_FAIL = 0;
    /**
     * 从全部转发发送
     */
    public static final int TWEET = 1;
    /**
     * 从我的转发发送
     */
    public static final int CANCEL_TWEET = 0;

    /**
     * feedId
     */
    public String feedId;
    /**
     * userId
     */
    public String userId;
    /**
     * toUserId
     */
    public String toUserId;
    /**
     * 生成Record的时间戳
     */
    public long systemTime;
    /**
     * 请求发送后返回的结果
     */
    public int result;
    /**
     * 标示从全部转发发送
     */
    public int status;
}
