/*
 * Data for the recommended home page: lists of channels, banners and topics, plus the current
 * user. It extends BaseRequest rather than implementing Serializable directly; only the nested
 * Channel implements it here. toString prints each list through its elements' own toString, for
 * example Banner{...} and Channel{...}. Each field is null until assigned.
 */
package com.jalnelix.expcommunity.vap.community.model;

import com.jalnelix.expcommunity.vap.community.model.response.TopicInfo;
import com.jalnelix.expcommunity.vap.community.model.response.UserInfo;
import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;
import java.util.List;

/**
 * description :推荐首页数据标识实体类
 */
public class RecommendedIndexData  extends BaseRequest {

    public List<Channel> channel;
    public List<Banner> banner;
    public List<TopicInfo> topic;
    public UserInfo user;

    @Override public String toString() {
        return "RecommendedIndexData{"
                + "channel="
                + channel
                + ", banner="
                + banner
                + ", topic="
                + topic
                + ", user="
                + user
                + '}';
    }

   /**
    * One channel as a circle id and name; static, so it needs no enclosing RecommendedIndexData.
    */
   public static class Channel implements Serializable{
        public String circleId;
        public String circleName;

       @Override public String toString() {
         return "Channel{"
                 + "circleId='"
                 + circleId
                 + '\''
                 + ", circleName='"
                 + circleName
                 + '\''
                 + '}';
       }
   }



}
