package com.jalnelix.android.wdb.homepage.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class VideoTweetRequest implements Serializable {
    public String videoAuthorId;
    public String videoId;

    public void setVideoAuthorId(String videoAuthorId) {
        this.videoAuthorId = videoAuthorId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
