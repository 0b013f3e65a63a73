/*
 * Serializable result of a video query; videos nests one bean of five string fields named f0
 * through f40.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

/**
 * 视频合成查询结果所用bean
 */
public class QueryVideoResultBean implements Serializable {
    /**
     * 合成视频列表
     */
    public VideoResultBean videos;

    public static class VideoResultBean implements Serializable{
        public String f0;
        public String f10;
        public String f20;
        public String f30;
        public String f40;
    }
}
