/*
 * Feed card that merges author, shop, topic, content and video data. The two getters choose the
 * author's name and avatar, falling back to the shop's.
 */
package com.jalnelix.android.wdb.search.model.response.productsearch;

import android.text.TextUtils;

import com.jalnelix.android.wdb.search.model.response.saying.TopicInfo;
import com.jalnelix.android.wdb.search.model.response.shop.Shop;

import java.io.Serializable;
import java.util.List;

public class CommonFeedModel extends BaseFeedBean {
    public String topicMoreJumpUrl;
    public String topicTitle;
    public TopicInfo topicInfo;
    public FeedContentBean content;
    public CommonAuthorInfo authorInfo;
    public Shop shopInfo;
    public List<VideoListBean> videoContentList;
    public BuyerTipsBean buyerExper;
    public boolean isMoreTags;
    public boolean showMore;

    /**
     * Returns the author name when authorInfo exists and the name is non-empty. Otherwise it
     * returns shopInfo.shopName, or "" when shopInfo is null. An author with an empty name
     * therefore falls through to the shop.
     */
    public String getFinalName(){
        return (authorInfo != null && !TextUtils.isEmpty(authorInfo.name))?
                authorInfo.name:(shopInfo == null?"":shopInfo.shopName);
    }

    /**
     * Uses the same fallback order as getFinalName: the author's headUrl if it is non-empty, then
     * the shop logo, then "" when there is no shop.
     */
    public String getFinalHeadUrl(){
        return (authorInfo != null && !TextUtils.isEmpty(authorInfo.headUrl))?
                authorInfo.headUrl:(shopInfo == null?"":shopInfo.shopLogo);
    }


    public static class VideoListBean implements Serializable{
        public String feedId;
        public String gifUrl;
        public String pic;
        public String vid;
        public String feedContent;
    }
}
