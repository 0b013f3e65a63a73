/*
 * Holds the circle search response as plain serializable fields. Each view entry pairs a circle's
 * details with a join flag and a view type, and each circle's details carry their own list of tag
 * entries. No method here reads or changes the data.
 */
package com.jalnelix.android.wdb.search.model.response.circle;

import java.io.Serializable;
import java.util.List;

public class CircleRes implements Serializable {
    public List<Circle> viewContainer;

    public static class Circle implements Serializable {
        public CircleInfoBean circleInfo;
        public boolean isJoinCircle;
        public int viewType;
    }

    public static class CircleInfoBean implements Serializable {
        public String featureImg;
        public String logo;
        public String circleId;
        public String circleName;
        public String circleDesc;
        public int feedCount;
        public int userCount;
        public String memberAlias;
        public String detailPage;
        /**
         * Tag entries nest under one circle and keep their own feedCount, separate from the
         * circle-level feedCount above.
         */
        public List<TagInfoListBean> tagInfoList;
    }

    public static class TagInfoListBean implements Serializable {
        public int tagId;
        public String title;
        public String pic;
        public int viewCount;
        public int feedCount;
        public String jumpUrl;
    }
}
