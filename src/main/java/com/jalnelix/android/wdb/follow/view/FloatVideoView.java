package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;

/**
 * The small window a detail page's video moves into while its header is scrolled away. A tap on
 * it scrolls the list back to the header, where the video returns. It counts how long it played.
 */
public class FloatVideoView extends FrameLayout {

    /**
     * Hears the header video leave and come back to the list; the header hands over the video's
     * address and position before it moves.
     */
    public abstract static class VideoListener implements View.OnAttachStateChangeListener {
        protected String videoUrl;
        protected long seekPosition;

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public void setSeekPosition(long seekPosition) {
            this.seekPosition = seekPosition;
        }
    }

    /** A VideoListener that is also told of the address handed over and of the time played. */
    public abstract static class OnVideoListener extends VideoListener {
        public abstract void onPlayTimeChanged(long playDuration);

        public abstract void onVideoUrlChanged(String url);

        @Override
        public void setVideoUrl(String videoUrl) {
            super.setVideoUrl(videoUrl);
            onVideoUrlChanged(videoUrl);
        }
    }

    private final FrameLayout videoContainer;
    private FeedVideoBeanVap feed;
    private GestureDetectorRecyclerView outerListView;
    private long playedMs;
    private long playStart = -1;

    public FloatVideoView(Context context) {
        this(context, null);
    }

    public FloatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;
        videoContainer = new FrameLayout(context);
        addView(videoContainer, new LayoutParams((int) (120 * density), (int) (180 * density)));
        setVisibility(INVISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outerListView != null) {
                    RecyclerView list = outerListView.getContentView();
                    list.smoothScrollToPosition(0);
                }
            }
        });
    }

    /** The feed whose video this window shows. */
    public void bind(FeedVideoBeanVap feed) {
        this.feed = feed;
    }

    /** The page's list, scrolled back to the header on a tap. */
    public void setOuterListView(GestureDetectorRecyclerView outerListView) {
        this.outerListView = outerListView;
    }

    public FrameLayout getVideoContainer() {
        return videoContainer;
    }

    /** Milliseconds the window has played since the last restore. */
    public long getPlayDuration() {
        return playedMs + (playStart >= 0 ? SystemClock.elapsedRealtime() - playStart : 0);
    }

    /** Plays the video the window holds, when it is shown. */
    public void play() {
        VDVideoView video = containedVideo();
        if (getVisibility() != VISIBLE || video == null) {
            return;
        }
        if (!video.isPlaying()) {
            video.start();
        }
        if (playStart < 0) {
            playStart = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        VDVideoView video = containedVideo();
        if (video != null && video.isPlaying()) {
            video.pause();
        }
        if (playStart >= 0) {
            playedMs += SystemClock.elapsedRealtime() - playStart;
            playStart = -1;
        }
    }

    /** Starts a new count of the time played, as the page comes back. */
    public void restore() {
        playedMs = 0;
        playStart = -1;
    }

    private VDVideoView containedVideo() {
        for (int i = 0; i < videoContainer.getChildCount(); i++) {
            if (videoContainer.getChildAt(i) instanceof VDVideoView) {
                return (VDVideoView) videoContainer.getChildAt(i);
            }
        }
        return null;
    }
}
