/*
 * Response for one page of the tips list: the recommended entries, the server's current time, and
 * whether more pages follow.
 */
package com.fenvolin.qualator.buyer.buyertips.bean;

import java.io.Serializable;
import java.util.List;

public class BuyerTipsListResponse implements Serializable {
    //当前时间
    public long currentTime;
    //更多推荐
    public List<RecommendInfo> experienceList;
    //是否还有更多数据
    public boolean hasNext;

    /**
     * One list entry. Its recommendValue is a String here, unlike the int used in the detail
     * response.
     */
    public static class RecommendInfo implements Serializable {
        //买家经验ID
        public long id;
        //封面图片
        public String pic;
        //标题
        public String title;
        //描述
        public String description;
        //推荐值
        public String recommendValue;
        //文章发布时间
        public long createAt;
        //作者信息
        public Author author;
        //点赞量
        public int praiseCount;
        //是否已赞
        public boolean isPraised;
        public String spoor;
        //访问详细文章的URL
        public String detailUrl;
        //宝贝ID
        public String itemId;
    }

    public static class Author implements Serializable {
        //微店昵称
        public String nickName;
        //头像URL
        public String headUrl;
        /**
         * Author's user id, kept as a String.
         */
        public String userId;
    }
}
