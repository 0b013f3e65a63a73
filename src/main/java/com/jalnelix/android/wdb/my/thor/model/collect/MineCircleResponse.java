package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the circles the user joined, with the title, the "more" link and the create entrance.
 */
public class MineCircleResponse implements Serializable {
    public String title;
    public CirclePage circlePage;
    public CreateEntrance createEntrance;
    public List<CircleListBean> circleList;

    public static class CirclePage implements Serializable {
        public String text;
        public String url;
    }

    public static class CreateEntrance implements Serializable {
        public String pic;
        public String text;
        public String url;
    }

    public static class CircleListBean implements Serializable {
        public long id;
        public String name;
        public String logo;
        public String featureImg;
        public String detailPage;
        public Extension extension;
    }

    public static class Extension implements Serializable {
        public int newFeedCount;
    }
}
