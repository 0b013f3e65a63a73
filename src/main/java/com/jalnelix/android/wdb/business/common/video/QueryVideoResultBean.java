package com.jalnelix.android.wdb.business.common.video;

import android.text.TextUtils;

import java.io.Serializable;

/** The public urls of a video, one per transcoding (f0 ... f40). */
public class QueryVideoResultBean implements Serializable {
    public VideoResultBean videos;

    public static class VideoResultBean implements Serializable {
        public String f0;
        public String f10;
        public String f20;
        public String f30;
        public String f40;

        /** The first url the video has, from f0 on; null when it has none. */
        public String getVideoUrl() {
            String[] urls = {f0, f10, f20, f30, f40};
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
            return null;
        }
    }
}
