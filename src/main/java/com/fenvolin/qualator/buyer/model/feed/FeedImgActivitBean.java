/*
 * Image banner card whose feed holds a forward link and a background image, read from the keys
 * forwardUrl and backgroudUrl exactly as spelled in the annotations.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.annotation.JSONField;

public class FeedImgActivitBean extends BaseFeedBean{
    public FeedImgActivitBeanItem feed;

    public static class FeedImgActivitBeanItem{
        @JSONField(name = "forwardUrl")
        public String h5Url;
        @JSONField(name = "backgroudUrl")
        public String img;
    }
}
