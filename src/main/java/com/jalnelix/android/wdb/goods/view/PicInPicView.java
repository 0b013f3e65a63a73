package com.jalnelix.android.wdb.goods.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.goods.bean.message.GoodsVideoMessage;
import com.jalnelix.android.wdb.goods.bean.message.HeadViewStateMessage;
import com.jalnelix.android.wdb.goods.bean.message.PicInPicMessage;

/**
 * The goods page's floating player: while the head video plays and the head scrolls off screen it
 * goes on with the same video from the head's position; when the head comes back it hands the
 * position back to the head video (a PicInPicMessage) and hides. The page also shows it with a
 * community video it was opened with.
 */
public class PicInPicView extends GoodsVideoView {

    private String productId;
    private String shopId;
    private int videoSource;
    private boolean headPlaying;
    private long headPosition = -1;

    public PicInPicView(Context context) {
        this(context, null);
    }

    public PicInPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicInPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** videoSource: 1 the item's head video, 2 a community video handed in by the caller. */
    public void bind(String coverUrl, String videoUrl, String productId, String shopId, int videoSource) {
        this.productId = productId;
        this.shopId = shopId;
        this.videoSource = videoSource;
        this.faceVideoUrl = coverUrl;
        if (TextUtils.isEmpty(videoUrl)) {
            setSource("", coverUrl);
        } else {
            setVideoUrl(videoUrl, coverUrl, "");
        }
    }

    /** The head video's id: its playable address is asked for, as for the head video. */
    public void setVideoId(String videoId) {
        setVideoInfo(videoId, faceVideoUrl, "");
    }

    /** A negative position starts from the beginning. */
    public void setStartPosition(long position) {
        if (position > 0) {
            playerView.seekTo(position);
        }
    }

    public void pause() {
        manualPaused = true;
        playerView.pause();
    }

    /** While hidden, the play state that comes in is the head video's. */
    @WDSubscribe(route = "wdb_goods_video_play_state_change")
    public void onPicInPicChange(WDMessage message) {
        GoodsVideoMessage videoMessage = (GoodsVideoMessage) message.getValue();
        if (videoMessage.sendMessageActivity != getContext() || getVisibility() == VISIBLE) {
            return;
        }
        headPlaying = videoMessage.play;
        headPosition = videoMessage.position;
    }

    @WDSubscribe(route = "wdb_goods_head_visiblity_state_change")
    public void onHeadViewStateChange(WDMessage message) {
        HeadViewStateMessage stateMessage = (HeadViewStateMessage) message.getValue();
        if (stateMessage.sendMessageActivity != getContext() || videoSource == 2) {
            return;
        }
        if (!stateMessage.isVisible) {
            if (headPlaying && getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
                setStartPosition(headPosition);
                startVideo();
            }
        } else if (getVisibility() == VISIBLE) {
            long position = playerView.getCurrentPosition();
            playerView.pause();
            setVisibility(GONE);
            PicInPicMessage back = new PicInPicMessage();
            back.sendMessageActivity = (Activity) getContext();
            back.position = position;
            back.videoFinish = false;
            WDMessager.getInstance().post("wdb_goods_pic_in_pic_message", back);
        }
    }

    @Override
    protected void onPlayerClicked() {
    }

    @Override
    protected void onPlayRequested() {
        manualPaused = false;
    }

    @Override
    protected void onVideoPrepared() {
    }
}
