package com.jalnelix.android.lib.protocol.upload;

import java.util.Map;

/**
 * The upload server's answer for one file: status code (200 is success) and message, the stored
 * key, state, public and inner URLs, and for videos the id, thumbnail, gif and the URLs per
 * resolution; the raw answer and its trace id.
 */
public class UploadResult {
    private int code;
    private String message;
    private String key;
    private int state;
    private String url;
    private String innerUrl;
    private String videoId;
    private String videoThumbnail;
    private String videoGifUrl;
    private String uploadId;
    private String partId;
    private String rawData;
    private String traceId;
    private Map<String, String> videos;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public String getVideoGifUrl() {
        return videoGifUrl;
    }

    public void setVideoGifUrl(String videoGifUrl) {
        this.videoGifUrl = videoGifUrl;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Map<String, String> getVideos() {
        return videos;
    }

    public void setVideos(Map<String, String> videos) {
        this.videos = videos;
    }

    private String video(String resolution) {
        return videos != null ? videos.get(resolution) : null;
    }

    public String getVideoUrlFor270P() {
        return video("270p");
    }

    public String getVideoUrlFor480P() {
        return video("480p");
    }

    public String getVideoUrlFor720P() {
        return video("720p");
    }

    public String getVideoUrlFor1080P() {
        return video("1080p");
    }

    /**
     * The best resolution the server made: 1080p, else 720p, 480p, 270p, else any.
     */
    public String getVideoUrl() {
        String[] order = {"1080p", "720p", "480p", "270p"};
        for (String resolution : order) {
            String value = video(resolution);
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        if (videos != null) {
            for (String value : videos.values()) {
                if (value != null && value.length() > 0) {
                    return value;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "UploadResult{code=" + code + ", message='" + message + "', key='" + key + "', state=" + state
                + ", url='" + url + "', videoId='" + videoId + "'}";
    }
}
