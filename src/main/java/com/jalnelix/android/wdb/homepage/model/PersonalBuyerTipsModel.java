package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PersonalBuyerTipsModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class AuthorInfo implements Serializable {
        public String headUrl;
        public String nickName;
    }

    public static class FeedBean implements Serializable {
        public ExperienceLiteBean experienceLite;
        public String shopId;

        public static class ExperienceLiteBean implements Serializable {
            public String itemId;
            public String id;
            public AuthorBean author;

            public static class AuthorBean implements Serializable {
                public String userId;
            }
        }
    }

    public static class PersonalBuyerTipsBean implements Serializable {
        public ExperienceLiteBean experienceLite;
        public String shopId;

        public static class ExperienceLiteBean implements Serializable {
            public List<Object> pics;
            public String pic;
            public String title;
            public String description;
            public AuthorBean author;
            public boolean isPraised;
            public int praiseCount;
            public String itemId;
            public String id;

            public static class AuthorBean implements Serializable {
                public String userId;
            }
        }
    }
}
