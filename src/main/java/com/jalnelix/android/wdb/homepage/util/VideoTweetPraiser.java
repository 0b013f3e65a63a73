/*
 * Sends a favor or cancel-favor request for a video through the HomeThorApi service from
 * ThorManager, passing a null callback so no response is handled here. The video id picks the
 * endpoint: a non-empty id uses the Taylor variants, and a null or empty id uses the plain ones. A
 * single eagerly created instance is shared behind a private constructor.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.text.TextUtils;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.wdb.homepage.request.VideoTweetRequest;
import melrelor.api3.HomeThorApi;

public class VideoTweetPraiser {
    private static VideoTweetPraiser instance = new VideoTweetPraiser();

    public static VideoTweetPraiser getInstance() {
        return instance;
    }

    private VideoTweetPraiser() {
    }

    public void updateVideoTweet(boolean isFavor, String tweetId, String authorId) {
        VideoTweetRequest request = new VideoTweetRequest();
        if (authorId==null){
            // 尽量不要传null，改成""
            request.setVideoAuthorId("");
        }else {
            request.setVideoAuthorId(authorId);
        }
        request.setVideoId(tweetId);
        if (isFavor) {
            // The flag is read back from the request right after the id is set, so a null and an
            // empty id choose the same endpoint.
            sendPraiseRequest(request, !TextUtils.isEmpty(request.getVideoId()));
        } else {
            sendUnpraiseRequest(request, !TextUtils.isEmpty(request.getVideoId()));
        }
    }

    private void sendPraiseRequest(VideoTweetRequest request, boolean isTaylor) {
        if (isTaylor) {
            ThorManager.getInstance().getService(HomeThorApi.class).addTaylorVideoFavor(request, null);
        } else {
            ThorManager.getInstance().getService(HomeThorApi.class).addVideoFavor(request, null);
        }
    }

    private void sendUnpraiseRequest(VideoTweetRequest request, boolean isTaylor) {
        if (isTaylor) {
            ThorManager.getInstance().getService(HomeThorApi.class).cancelTaylorVideoFavor(request, null);
        } else {
            ThorManager.getInstance().getService(HomeThorApi.class).cancelVideoFavor(request, null);
        }
    }
}
