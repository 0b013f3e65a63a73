/*
 * Tracks and controls the video at the top of the item page. Its three analytics callbacks mirror
 * the detail video, but under "item_head_video" and with exposure location "0". Two WDMessager
 * subscribers act only on messages from the activity that hosts this view: one pauses playback
 * when the head area leaves the screen, the other takes playback back from picture-in-picture.
 * Both check the manualPaused and autoStartBlocked flags inherited from GoodsVideoView, and the
 * second can set manualPaused.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.goods.bean.message.HeadViewStateMessage;
import com.jalnelix.android.wdb.goods.bean.message.PicInPicMessage;
import com.jalnelix.android.wdb.goods.util.VideoPlayUtil;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品详情头部视频
 *
 */

public class GoodsHeadVideoView extends GoodsVideoView {

    private static final String TAG = "GoodsHeadVideoView";

    public GoodsHeadVideoView(Context context) {
        this(context, null);
        WDMessager.getInstance().register(this);
    }

    public GoodsHeadVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        WDMessager.getInstance().register(this);
    }

    public GoodsHeadVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onPlayerClicked() {
        Map<String,String> params = new HashMap<>();
        params.put("videoUrl",videoUrl);
        params.put("clickType","0");
        WDUT.commitClickEvent("item_head_video",params);
    }

    @Override
    public void onPlayRequested() {
        Map<String,String> params = new HashMap<>();
        params.put("videoUrl",videoUrl);
        params.put("clickType","1");
        WDUT.commitClickEvent("item_head_video",params);
    }

    @Override
    public void onVideoPrepared() {
        HashMap<String,String> params = new HashMap<>();
        params.put("videoUrl",videoUrl);
        params.put("location","0");
        UTUtil.commitItemExposure(2201,params);
    }


    @WDSubscribe(route = "wdb_goods_head_visiblity_state_change")
    public void onHeadViewStateChange(WDMessage message) {
        HeadViewStateMessage headViewStateMessage = (HeadViewStateMessage) message.getValue();
        // Messages are broadcast app-wide, so a message sent from another activity's page is
        // ignored by comparing its sender with this view's context.
        if (getContext() != headViewStateMessage.sendMessageActivity) return;
        Log.e("NetworkState", "--------autoPlayView.getState" + playerView.getState());
        Log.e(TAG, "--------headViewComplete----" + autoStartBlocked);

        // When VideoPlayUtil says video may not play, the handler still goes on if the player is
        // already running, so a started video can still be paused on scroll.
        if (!VideoPlayUtil.canPlayVideo(getContext())) {
            if (!playerView.isPlaying()) return;
        }
        if (manualPaused) return;
        if (autoStartBlocked) return;
        if (isLiveVisible()) return;
        if (LiveFloatUtil.getInstance().isShowing()) return;
        if (isPicInPicShowing(getContext())) {
            return;
        }
        // Only hiding is handled; when the head area becomes visible again, playback is not
        // restarted here.
        if (!headViewStateMessage.isVisible) {
            playerView.pause();
            postPlayState(false);
        }
    }

    @WDSubscribe(route = "wdb_goods_pic_in_pic_message")
    public void onPicInPicChange(WDMessage message) {
        PicInPicMessage picInPicMessage = (PicInPicMessage) message.getValue();
        if(picInPicMessage.sendMessageActivity != getContext()) return;
        if (manualPaused) return;
        if (autoStartBlocked) return;
        // A finished picture-in-picture video sets manualPaused and turns off auto play and auto
        // prepare. Later head-visibility and picture-in-picture messages then return early, and
        // the inline player stays stopped.
        if (picInPicMessage.videoFinish) {
            manualPaused = true;
            playerView.getDefaultLogicController().setAutoPlay(false);
            playerView.getDefaultLogicController().setAutoPrepare(false);
            playerView.stop();
        } else {
            // Otherwise inline playback resumes from the position the floating player had reached.
            playerView.seekTo(picInPicMessage.position);
            playerView.start();
        }
    }

}
