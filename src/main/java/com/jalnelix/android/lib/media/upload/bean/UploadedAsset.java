/*
 * Plain Serializable holder for the results of an upload. Video fields are kept as strings,
 * pictures as a URL list, and two separate flags say whether the asset is a video and whether it
 * has one.
 */
package com.jalnelix.android.lib.media.upload.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadedAsset implements Serializable {
    private boolean isVideo;
    private boolean hasVideo;

    public String vid;
    public String duration;
    public String cover_url;
    public String scope;
    public String size;
    public String gifUrl;

    /**
     * Initialized to an empty list, so callers can add URLs without a null check.
     */
    public List<String> picUrls = new ArrayList<>();

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean hasVideo() {
        return hasVideo;
    }
}
