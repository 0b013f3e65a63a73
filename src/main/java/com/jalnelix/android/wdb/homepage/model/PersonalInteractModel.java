package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PersonalInteractModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class CommentsBean implements Serializable {
        public AuthorInfoBean authorInfo;
        public String content;
        public String picUrl;
        public String id;

        public static class AuthorInfoBean implements Serializable {
            public String authorLogo;
            public String authorName;
        }
    }

    public static class FeedBean implements Serializable {
        public InteractFeedBean feed;
        public AuthorInfoBean authorInfo;

        public static class AuthorInfoBean implements Serializable {
            public String authorId;
        }

        public static class InteractFeedBean implements Serializable {
            public String feedId;
            public List<PersonalInteractModel.CommentsBean> comments;
            public long showTime;
            public String feedContent;
            public List<TagBean> tagInfoList;
            public List<LotteryInfoBean> lotteryList;
            public List<VapFeedFlowPicInfo> feedImg;
            public String videoFeedUrl;
        }
    }
}
