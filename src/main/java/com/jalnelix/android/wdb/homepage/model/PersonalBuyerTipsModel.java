package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PersonalBuyerTipsModel extends HomeBaseFeedBean implements Serializable {
    public PersonalBuyerTipsBean feed;

    public static class AuthorInfo implements Serializable {
        public String headUrl;
        public String nickName;
        public String userId;
    }

    public static class PersonalBuyerTipsBean implements Serializable {
        public ExperienceLiteBean experienceLite;
        public String shopId;

        public static class ExperienceLiteBean implements Serializable {
            public List<String> pics;
            public String pic;
            public String title;
            public String description;
            public AuthorInfo author;
            public boolean isPraised;
            public long praiseCount;
            public String itemId;
            public String id;
        }
    }
}
