package com.fenvolin.lib.im.request.http.bean;

/**
 * Answer to the uploaded-video check: the video's processing status (0 still processing, 1 ready,
 * anything else failed).
 */
public class CheckVideoResponse {
    public VideoStatus videos;

    public static class VideoStatus {
        public int status;
    }
}
