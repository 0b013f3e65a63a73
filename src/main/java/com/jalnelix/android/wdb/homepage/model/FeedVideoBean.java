package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FeedVideoBean implements Serializable {
    public String authorId;
    public long feedId;
    public String videoId;
    public long commentCount;
    public String spoor;
    public int compareBucket;
    public int liveId;
    public String adsk;
    public String videoUrl;
    public List<FeedVideoBean.TagList> tagList;
    public String reportUrl;
    public int userTop;
    public int sourceType;
    public String videoUrlF20;
    public String videoCoverUrl;
    public List<ItemInfoList> itemInfoList;
    public boolean isFavorVideo;
    public String approveTip;
    public boolean hasAllowLikeTip;
    public int favorCount;
    public FeedVideoBean.MaterialResInfo musicMaterial;
    public List<FeedVideoBean.MaterialResInfo> sameMaterialResList;
    public MatchInfoBean matchInfo;
    public String nickName;
    public String authorCertify;
    public String feedDescription;
    public String headUrl;
    public boolean isCollected;
    public String liveUrl;
    public FeedVideoBean.VibeInfo vibe;
    public String shareUrl;
    public int status;
    public String forwardUrl;
    public String hotRecUrl;

    public String getAuthorId() {
        return authorId;
    }

    public long getFeedId() {
        return feedId;
    }

    public String getVideoId() {
        return videoId;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public String getSpoor() {
        return spoor;
    }

    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }

    /**
     * Bucket 1 of the comparison test shows the approval tip.
     */
    public boolean canShowCompareBucket() {
        return compareBucket == 1;
    }

    /**
     * Bucket 2 of the comparison test shows the like guide.
     */
    public boolean canShowTweetGuide() {
        return compareBucket == 2;
    }

    public void setCompareBucket(int compareBucket) {
        this.compareBucket = compareBucket;
    }

    public int getLiveId() {
        return liveId;
    }

    public String getAdsk() {
        return adsk;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public List<FeedVideoBean.TagList> getTagList() {
        return tagList;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public int getUserTop() {
        return userTop;
    }

    public void setUserTop(int userTop) {
        this.userTop = userTop;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getVideoUrlF20() {
        return videoUrlF20;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public List<ItemInfoList> getItemInfoList() {
        return itemInfoList;
    }

    public void setIsFavorVideo(boolean isFavorVideo) {
        this.isFavorVideo = isFavorVideo;
    }

    public boolean getIsFavorVideo() {
        return isFavorVideo;
    }

    public String getApproveTip() {
        return approveTip;
    }

    public boolean isHasAllowLikeTip() {
        return hasAllowLikeTip;
    }

    public void setHasAllowLikeTip(boolean hasAllowLikeTip) {
        this.hasAllowLikeTip = hasAllowLikeTip;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public FeedVideoBean.MaterialResInfo getMusicMaterial() {
        return musicMaterial;
    }

    public List<FeedVideoBean.MaterialResInfo> getSameMaterialResList() {
        return sameMaterialResList;
    }

    public MatchInfoBean getMatchInfo() {
        return matchInfo;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAuthorCertify() {
        return authorCertify;
    }

    public String getFeedDescription() {
        return feedDescription;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public boolean getIsCollected() {
        return isCollected;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public FeedVideoBean.VibeInfo getVibe() {
        return vibe;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public String getHotRecUrl() {
        return hotRecUrl;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setFavorCount(long favorCount) {
        this.favorCount = (int) favorCount;
    }

    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public static class BaseMaterial implements Serializable {
        public String title;
        public String effectId;
        public String icon;

        public String getTitle() {
            return title;
        }

        public String getEffectId() {
            return effectId;
        }

        public String getIcon() {
            return icon;
        }
    }

    public static class ItemInfoList implements Serializable {
        public String itemId;
        public String itemMainPic;
        public String itemName;
        public int buyCount;
        public String itemPriceFormat;
        public int itemSold;

        public String getItemId() {
            return itemId;
        }

        public String getItemMainPic() {
            return itemMainPic;
        }

        public String getItemName() {
            return itemName;
        }

        public int getBuyCount() {
            return buyCount;
        }

        public String getItemPriceFormat() {
            return itemPriceFormat;
        }

        public int getItemSold() {
            return itemSold;
        }
    }

    /**
     * The contest a video takes part in: its id, name and kind (1 or 2 a vote, 3 a PK).
     */
    public static class MatchInfoBean implements Serializable {
        public long matchId;
        public String matchName;
        public int matchType;

        public long getMatchId() {
            return matchId;
        }

        public String getMatchName() {
            return matchName;
        }

        public int getMatchType() {
            return matchType;
        }
    }

    public static class MaterialResInfo implements Serializable {
        public FeedVideoBean.BaseMaterial baseMaterial;
        public com.alibaba.fastjson.JSONObject materialTypeInfo;
        public com.alibaba.fastjson.JSONObject sameInfo;

        public FeedVideoBean.BaseMaterial getBaseMaterial() {
            return baseMaterial;
        }

        public com.alibaba.fastjson.JSONObject getMaterialTypeInfo() {
            return materialTypeInfo;
        }

        public com.alibaba.fastjson.JSONObject getSameInfo() {
            return sameInfo;
        }
    }

    public static class TagList implements Serializable {
        public String tagType;
        public String tagId;
        public String tagName;
        public String tagUrl;

        public String getTagType() {
            return tagType;
        }

        public String getTagId() {
            return tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public String getTagUrl() {
            return tagUrl;
        }
    }

    public static class VibeInfo implements Serializable {
        public String type;
        public String img;

        public String getType() {
            return type;
        }

        public String getImg() {
            return img;
        }
    }
}
