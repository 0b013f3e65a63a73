package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class QueryVideoResultBean implements Serializable {
    public VideosBean videos;

    public static class VideosBean implements Serializable {
        public String highQualityVideo;
        public String lowQualityVideo;

        public String getHighQualityVideo() {
            return highQualityVideo;
        }

        public String getLowQualityVideo() {
            return lowQualityVideo;
        }
    }
}
