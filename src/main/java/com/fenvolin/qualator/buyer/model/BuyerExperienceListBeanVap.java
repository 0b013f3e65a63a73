/*
 * Serializable page of buyer experience entries: experienceList holds the entries, next to a
 * hasNext flag and a currentTime value. Each Experience nests its Author. Every class here
 * implements Serializable, so the whole object graph can be serialized together.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;
import java.util.List;

public class BuyerExperienceListBeanVap implements Serializable {

    public List<Experience> experienceList;

    public boolean hasNext;

    public long currentTime;

    public static class Experience implements Serializable {
        public String description;
        public long id;
        public String detailUrl;
        public String title;
        public String pic;
        //当前用户是否点赞了这条经验
        public boolean isPraised;
        public long praiseCount;
        public String spoor;
        public long createAt;
        public String recommendValue;
        public String itemId;
        public boolean privacy;

        /**
         * popularCount is kept as text, while praiseCount is a long.
         */
        public String popularCount;
        public Author author;
    }

    public static class Author implements Serializable {
        public String headUrl;
        public String userId;
        public String nickName;
    }
}
