/*
 * Hosts one video card: a FullScreenVideo player paired with a VideoScrollerPanel overlay and a
 * double-tap heart layout. initViews wires the panel to the player and host fragment. bindData
 * starts playback from a direct URL (with a backup if one exists) or by video id, then hands
 * params, data and the tweet listener to the panel. bindDataWithParams refreshes only the panel,
 * without starting playback. The other public methods each forward one call to the panel.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.listener.ItemActionListener;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.homepage.view.FullScreenVideo;
import com.jalnelix.android.wdb.homepage.view.VideoScrollerPanel;
import com.jalnelix.android.wdb.homepage.view.tweet.BezierTweetLayout;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class VideoViewHolder extends CardViewHolder<FeedVideoBean> {

    public FullScreenVideo fullScreenVideo;
    public VideoScrollerPanel videoPanel;
    private ViewGroup container;
    private Fragment fragment;
    public ItemActionListener tweetedListener;
    private Map<String, String> params;

    /**
     * container and fragment are assigned before initViews because it builds the panel from them.
     * tweetedListener and params are set afterwards, as only the bind methods read them.
     */
    public VideoViewHolder(View itemView, ItemActionListener tweetedListener, Map<String, String> params, ViewGroup container, Fragment fragment) {
        super(itemView);
        this.container = container;
        this.fragment = fragment;
        initViews(itemView);
        this.tweetedListener = tweetedListener;
        this.params = params;
    }

    /**
     * Does nothing if the player view was not found.
     */
    public void setOnInfoListener(IMediaPlayer.OnInfoListener infoListener) {
        if (fullScreenVideo != null) {
            fullScreenVideo.setOnInfoListener(infoListener);
        }
    }

    @Override
    public void initViews(View itemView) {
        fullScreenVideo = itemView.findViewById(R.id.luc_player_view);
        // Each holder builds its own panel, tied to the container given to the constructor.
        videoPanel = new VideoScrollerPanel(itemView.getContext(), container);
        videoPanel.setHostFragment(fragment);
        fullScreenVideo.setMediaPanel(videoPanel);
        fullScreenVideo.setLooping(true);
        fullScreenVideo.setVideoBackground(AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_homepage_bg_trans));
        // Auto-seek is turned off only when the player exposes a default logic controller.
        if (fullScreenVideo.getDefaultLogicController() != null) {
            fullScreenVideo.getDefaultLogicController().setAutoSeek(false);
        }
        BezierTweetLayout bezierTweetLayout = itemView.findViewById(R.id.bezier_layout);
        // The heart icon is decoded from resources and sized at 120dp converted to pixels for this
        // screen.
        bezierTweetLayout.setTweetIcon(BitmapFactory.decodeResource(itemView.getResources(), R.drawable.wdb_homepage_icon_big_red_heart),
                AppUtil.DensityUtil.dip2px(itemView.getContext(), 120));
        bezierTweetLayout.setTweetListener(new BezierTweetLayout.TweetListener() {
            @Override
            public void onTweet() {
                // A double tap first favors the video through the panel, then tracks the event
                // only when the panel has item data.
                if (videoPanel != null) {
                    videoPanel.favorVideo();
                }
                //双击点赞埋点
                if (videoPanel != null && videoPanel.getItemData() != null) {
                    // This local map is separate from the params field, and carries only the video
                    // and feed ids.
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("videoId", videoPanel.getItemData().getVideoId());
                    params.put("feedId", videoPanel.getItemData().getFeedId());
                    WDUT.trackClickEvent("double_video_praise", params);
                }
            }
        });
    }

    @Override
    public void bindData(int position, View view, ViewGroup parent, FeedVideoBean feedVideo) {
        if (feedVideo == null) {
            return;
        }
        setPosition(position);
        // For example, a URL plus an F20 URL plays with the backup, a URL alone plays directly,
        // and no URL falls back to loading by video id and position.
        if (!TextUtils.isEmpty(feedVideo.getVideoUrl())) {
            if (!TextUtils.isEmpty(feedVideo.getVideoUrlF20())) {
                fullScreenVideo.playUrlWithBackup(feedVideo.getVideoUrl(), feedVideo.getVideoUrlF20(), feedVideo.getVideoCoverUrl());
            } else {
                fullScreenVideo.playUrl(feedVideo.getVideoUrl(), feedVideo.getVideoCoverUrl());
            }
        } else {
            fullScreenVideo.loadVideo(feedVideo.getVideoId(), feedVideo.getVideoCoverUrl(), position);
        }
        // The panel gets its params before bindData, and the listener after it.
        videoPanel.setParams(params);
        videoPanel.bindData(position, feedVideo);
        videoPanel.setTweetedListener(tweetedListener);
    }

    public void bindDataWithParams(int position, View view, ViewGroup parent, FeedVideoBean feedVideo) {
        // A non-empty "coverImageName" entry in params is parsed as a Uri and shown as the panel's
        // placeholder before binding.
        if (params != null && !TextUtils.isEmpty(params.get("coverImageName"))) {
            videoPanel.setPlaceholderImage(Uri.parse(params.get("coverImageName")));
        }
        videoPanel.setParams(params);
        videoPanel.bindData(position, feedVideo);
        videoPanel.setTweetedListener(tweetedListener);
    }

    public void onResumeAt(long params) {
        videoPanel.seekTo(params);
    }

    public void onPauseAt(long params) {
        videoPanel.setCommentCount(params);
    }

    public void pausePanel() {
        videoPanel.resumePlayback();
    }

    /**
     * Fetches the cover, copies the bitmap, and resizes the player to keep the player's width at
     * the cover's proportions. A 1080x1920 cover gives a ratio of 1080/1920.5, about 0.5624, so a
     * 1080-wide player becomes 1920 tall. A failed or canceled fetch changes nothing, and
     * exceptions are only printed.
     */
    private void loadCoverSize(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            WdFetcherBuilder.newBuilderWithString(url)
                    .setCallBack(new WdImageFetchListener() {
                        @Override
                        public void onFetchSuccess(String url, Bitmap loadedImage) {
                            SoftReference<Bitmap> bitmap = new SoftReference(loadedImage.copy(loadedImage.getConfig(), true));
                            float radio = bitmap.get().getWidth() / (bitmap.get().getHeight() + 0.5f);
                            resizeVideo(fullScreenVideo.getWidth(), (int) (fullScreenVideo.getWidth() / radio));
                        }

                        @Override
                        public void onFetchFailed(String url) {
                        }

                        @Override
                        public void onCanceled(String url) {
                        }
                    })
                    .setFetchBehavior(new FetchImgForCallback())
                    .build()
                    .performFetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releasePanel() {
        videoPanel.share();
    }

    private void resizeVideo(int w, int h) {
        // Negative sizes are ignored; zero passes through to updateVideoSize.
        if (w < 0 || h < 0) {
            return;
        }
        fullScreenVideo.updateVideoSize(w, h);
    }
}
