package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;
import java.util.List;

/**
 * The public play URLs of a batch of videos, one entry a video id.
 */
public class BatchVideoResult implements Serializable {
    public List<BatchVideoBean> videosList;

    public List<BatchVideoBean> getVideosList() {
        return videosList;
    }

    public static class BatchVideoBean implements Serializable {
        public String id;
        /**
         * The URL of the video's first (f0) transcoding.
         */
        public String f0;
        public int status;

        public String getId() {
            return id;
        }

        public String getF0() {
            return f0;
        }

        /**
         * An entry counts when the server reports status 0 and gave a URL.
         */
        public boolean success() {
            return status == 0 && f0 != null && !f0.isEmpty();
        }
    }
}
