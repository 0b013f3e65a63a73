/*
 * Renders the top media area of a feed detail page: either a looping auto-play video or a
 * horizontally snapping image pager, picked in bindFeed from the feed's frontType. Both layouts
 * are inflated lazily into topLayout on first use and reused after that, and the holder sets
 * topLayout's height from the media's aspect ratio, clamped between screen width and 80% of screen
 * height. A video state listener measures the wait before playback starts and reports page timing
 * back to the hosting activity. One GestureDetector with a shared DoubleTapListener turns touches
 * on the video panel and on each pager image into single-tap clicks or a double-tap like with an
 * animated heart. Callers construct the holder, call bind, and may then call showPlayCard, which
 * reads the bound feed.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.jalnelix.android.lib.media.base.util.LocalFileCacheUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.activity.DynamicDetailActivity;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.follow.model.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapFeedFlowPicInfo;
import com.fenvolin.qualator.buyer.model.feed.VapFlowFeedBean;
import com.jalnelix.android.wdb.follow.model.toybox.PlayCardBean;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.AutoPlayVideoView;
import com.jalnelix.android.wdb.follow.view.DynamicDetailRedPacketView;
import com.jalnelix.android.wdb.follow.view.FollowSnapRecyclerView;
import com.jalnelix.android.wdb.goods.view.LoopDisplayVideoPanel;
import com.jalnelix.android.wdb.follow.viewModel.DyncDetailViewModel;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicDetailViewHolder extends BaseViewHolder {
    /**
     * Assigned by initVideoView from the inflated player layout and null until a video is bound,
     * which is why setupVideoListeners checks it first.
     */
    public AutoPlayVideoView videoView;
    /**
     * Frame inside the video container that holds the player layout; assigned at the end of
     * initVideoView.
     */
    public ViewGroup videoWrap = null;
    private TextView indicatorText;
    /**
     * Pager page to restore when showImages runs again; updated by updateIndicator and saved when
     * the pager detaches from the window.
     */
    private int currentPosition;
    private ImageAdapter imageAdapter;
    private View imagesView;
    private LoopDisplayVideoPanel videoPanel;
    private View videoContainerView;
    private View auditFailView;
    private TextView auditFailText;
    private WdImageView auditThumb;
    private BaseFollowCardFeedBean feedBean;
    private FrameLayout topLayout;
    private DynamicDetailRedPacketView redPacketView;
    private FollowSnapRecyclerView snapRecyclerView;
    /**
     * Upper bound for the top area's height: 80% of screen height, so a 2340 px tall screen gives
     * 1872.
     */
    private final int maxImageHeight;
    /**
     * Despite the name this is the screen width, used as the lower bound for the top area's
     * height, so media is never shorter than a square; a 1080 px wide screen gives 1080.
     */
    private final int minImageWidth;
    private String thumbnailUrl;
    /**
     * When non-empty, bindVideoContent plays this path instead of resolving the remote video.
     */
    private String localFilePath;
    private ViewGroup container;
    /**
     * One-shot size hint set by showImageWithSize and consumed, then cleared, by the next
     * ImageViewHolder.bindImage.
     */
    private Pair<Integer, Integer> imageSize;
    /**
     * Milliseconds from the timing mark to the first PLAYING state; 0 means not yet measured, and
     * resetPlayWaitTime allows one more measurement.
     */
    private long playWaitTime = 0;

    /**
     * The panel is created in the constructor, so this delegates without a null check.
     */
    public long getPlayDuration() {
        return videoPanel.getPlayDuration();
    }

    public void pauseVideo() {
        videoPanel.pause();
    }

    public long getPlayWaitTime() {
        return playWaitTime;
    }

    public void resetPlayWaitTime() {
        playWaitTime = 0;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Keeps the container for the pager's interrupt helper and creates one video panel per holder,
     * reused by every later video binding; initVideoView relies on this panel existing.
     */
    private void initViews(ViewGroup container) {
        this.container = container;
        topLayout = itemView.findViewById(R.id.dync_content_top_layout);
        videoPanel = new LoopDisplayVideoPanel(itemView.getContext());
        videoPanel.setAutoSeekBar(true);
    }

    @SuppressWarnings("ConstantConditions")
    public void showImageWithSize(String imageUrl, int width, int height) {
        // An empty URL changes nothing, not even imageSize.
        if (TextUtils.isEmpty(imageUrl)) return;
        // Set before showImages so that the first image bound by the adapter picks up this size.
        imageSize = new Pair<>(width, height);
        List<String> list = new ArrayList<>(1);
        list.add(imageUrl);
        showImages(list);
    }

    /**
     * Asks for a cover URI sized to maxWidth by maxHeight and keeps the original string if none is
     * produced; unlike bindVideoContent it goes straight to playVideo, with no audit checks and no
     * local file.
     */
    public void showVideoCover(String coverUrl, String videoUrl, int maxWidth, int maxHeight) {
        final WdImageUrl coverWdUrl = WdImageUrl.from(coverUrl).setTargetHeight(maxHeight).setTargetWidth(maxWidth);
        Uri coverUri = coverWdUrl.getFinalUri();
        if (coverUri != null) {
            coverUrl = coverUri.toString();
        }
        initVideoView(coverUrl);
        playVideo(videoUrl, coverUrl);
        setupVideoListeners();
    }

    public void bind(BaseFollowCardFeedBean feedBean, String localFilePath) {
        if (feedBean == null) {
            return;
        }
        // Stored before bindFeed because bindVideoContent reads localFilePath; a null feedBean
        // returns early and leaves the previous binding untouched.
        this.localFilePath = localFilePath;
        this.feedBean = feedBean;
        bindFeed();
    }

    public void showPlayCard(PlayCardBean playCardBean) {
        if (playCardBean == null) {
            return;
        }
        // 红包卡片
        if (playCardBean.playType == 2) {
            addRedPacket(playCardBean);
        }
    }

    /**
     * 当前用户是否为feed发布者
     *
     * @param publisherId 发布者id
     */
    private boolean isCurrentUser(String publisherId) {
        // Returns false for an empty id or a logged-out user; otherwise compares the id with the
        // logged-in user's id.
        if (TextUtils.isEmpty(publisherId)) {
            return false;
        }
        if (!WdLogin.getInstance().isLogin()) {
            return false;
        }
        return publisherId.equals(WdLogin.getInstance().getUserId());
    }

    /**
     * 添加红包卡片
     */
    private void addRedPacket(PlayCardBean playCardBean) {
        // Each call adds a new view to topLayout and repoints redPacketView at it; the view sits
        // bottom-left with 15dp left and 24dp bottom margins.
        redPacketView = new DynamicDetailRedPacketView(itemView.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Context context = itemView.getContext();
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.setMargins(AppUtil.DensityUtil.dip2px(context, 15), 0, 0, AppUtil.DensityUtil.dip2px(context, 24));
        topLayout.addView(redPacketView, params);
        redPacketView.setData(isCurrentUser(feedBean.authorInfo.authorId), playCardBean.card.hasReceived, playCardBean.card.receivedCount,
                playCardBean.card.redirectUrl);
    }

    private void setupVideoListeners() {
        if (videoView == null) {
            return;
        }
        // A new listener is added each time setupVideoListeners runs.
        videoView.addStateListener(new VDVideoView.OnStateListener() {
            // elapsedRealtime mark where wait timing started; 0 means no mark is pending.
            private long wetchatTime;

            @Override
            public void onError(int errorCode, int errorMsg) {

            }

            @Override
            public void beforeStateChange(VDVideoView.PlayStateParams from, VDVideoView.PlayStateParams to) {

            }

            @Override
            public void onStateChange(VDVideoView.PlayStateParams from, VDVideoView.PlayStateParams to) {
                // Any move into or out of IDLE while playWaitTime is still 0 resets the mark.
                // Because of the else-if, such a transition (even IDLE to PLAYING) skips the
                // PLAYING branch, so the wait is taken on a later transition into PLAYING.
                if ((from == VDVideoView.PlayStateParams.IDLE ||
                        to == VDVideoView.PlayStateParams.IDLE) &&
                        playWaitTime == 0) {
                    wetchatTime = SystemClock.elapsedRealtime();
                } else if (to == VDVideoView.PlayStateParams.PLAYING) {
                    // Gives the red packet the video length and tells it playback has started.
                    if (redPacketView != null) {
                        redPacketView.setVideoTotalTime(videoView.getDuration());
                        redPacketView.onVideoPlaying();
                    }
                    // 等待时间
                    if (wetchatTime > 0 && playWaitTime == 0) {
                        playWaitTime = SystemClock.elapsedRealtime() - wetchatTime;
                        wetchatTime = 0;
                    }
                    // 页面总耗时

                    long pageStartTime = ((DynamicDetailActivity) itemView.getContext()).pageStartTime;
                    // The activity's start time is reported once and then zeroed, so later PLAYING
                    // transitions send no second event; click2SetUrl stays -1 unless readClickTime
                    // parsed the intent extra.
                    if (pageStartTime != 0) {
                        long result = SystemClock.elapsedRealtime() - pageStartTime;
                        Map<String, Object> map = new NullMap<>(1);
                        map.put("totalTime", result);
                        map.put("click2SetUrl", clickToSetUrlTime);
                        Log.i("TAG", " page consume time: " + result + " click to set url: " + clickToSetUrlTime);
                        WDUT.trackClickEvent("waitingVideoTime", map);
                        ((DynamicDetailActivity) itemView.getContext()).pageStartTime = 0;
                    }
                }
                // Runs on every transition into PLAYING, whichever branch above was taken.
                if (to == VDVideoView.PlayStateParams.PLAYING) {
                    videoView.setIgnoreDestroy(true);
                }
            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingEnd() {

            }
        });
        // Registers the media panel as a tap target with handle false, so its touches reach the
        // gesture detector and are still passed on to the panel.
        doubleTapListener.setTouchTarget((ViewGroup) videoView.getMediaPanel(), false);
    }

    private void bindFeed() {
        // 61 binds a video, 101 and 66 bind buyer-experience pictures, 0 binds the reference
        // feed's images, and any other value binds nothing; each cast assumes the bean subclass
        // matches its frontType.
        int frontType = feedBean.frontType;
        if (frontType == 61) {
            bindVideoContent(((FeedVideoBeanVap.VideoContent) ((FeedVideoBeanVap) feedBean).feed).url,
                    ((FeedVideoBeanVap.VideoContent) ((FeedVideoBeanVap) feedBean).feed).videoId,
                    ((FeedVideoBeanVap.VideoContent) ((FeedVideoBeanVap) feedBean).feed).thumbnail);
            thumbnailUrl = ((FeedVideoBeanVap.VideoContent) ((FeedVideoBeanVap) feedBean).feed).thumbnail;
        } else if (frontType == 101 || frontType == 66) {
            showImages(((BuyerHeartFeedFlowBean.BuyerHeartFeed) ((BuyerHeartFeedFlowBean) feedBean).feed).buyerExper.pics);
        } else if (frontType == 0) {
            VapFlowFeedBean feed = (VapFlowFeedBean) ((ReferenceFeedFlowBeanVap) feedBean).feed;

            List<String> urls = new ArrayList<>();
            List<VapFeedFlowPicInfo> picInfo = feed.feedImg;
            // Collects each picture URL in order for the pager.
            for (VapFeedFlowPicInfo vapPic : picInfo) {
                urls.add(vapPic.url);
            }
            showImages(urls);
        }
    }

    /**
     * A local file path takes priority and skips bindVideo's audit handling; listeners are
     * attached after the player exists.
     */
    private void bindVideoContent(String videoUrl, String videoId, String coverUrl) {
        initVideoView(coverUrl);
        if (TextUtils.isEmpty(localFilePath)) {
            bindVideo(videoUrl, videoId, coverUrl);
        } else {
            playVideo(localFilePath, coverUrl);
        }
        setupVideoListeners();
    }

    private void initVideoView(String coverUrl) {
        // Runs once per holder; later calls keep the layout sized for the first cover.
        if (videoContainerView != null) {
            return;
        }
        videoContainerView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_follow_layout_dynamic_content_top_video, null, false);
        topLayout.addView(videoContainerView);
        auditFailText = videoContainerView.findViewById(R.id.video_audit_fail_text);
        auditFailView = videoContainerView.findViewById(R.id.video_audit_fail);
        auditThumb = videoContainerView.findViewById(R.id.audit_thumb);

        FrameLayout videoWrap = videoContainerView.findViewById(R.id.video_wrap);
        WdImageUrl coverWdUrl = WdImageUrl.from(coverUrl);
        // The cover URL's ratio, defaulting to 1.0, divides the screen width to give a height. On
        // a 1080x2340 screen, ratio 2 gives 540, which is at most 1080, so the fit-width layout is
        // used with height 1080. Ratio 0.5 gives 2160, above 1872, so the fill layout is used at
        // 1872. Ratio 1 gives exactly 1080 and takes the fit-width branch.
        float ratio = coverWdUrl.getRatioInPath(1.0f);
        int newHeight = (int) ((float) AppUtil.getScreenWidth(itemView.getContext()) / ratio);
        View playerView;
        // 按宽度充满屏幕
        if (newHeight <= minImageWidth) {
            playerView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_follow_view_video_fit_parent_width, null, false);
            videoPanel.setFitWidth(true);
            newHeight = minImageWidth;
        }
        // 按高度充满屏幕
        else if (newHeight > maxImageHeight) {
            playerView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_follow_view_video_fill_parent, null, false);
            videoPanel.setFitWidth(false);
            newHeight = maxImageHeight;
        }
        // 铺满
        else {
            playerView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_follow_view_video_fill_parent, null, false);
            videoPanel.setFitWidth(false);
        }
        videoWrap.addView(playerView);
        // Sets topLayout's height directly; images and video share this layout.
        topLayout.getLayoutParams().height = newHeight;
        this.videoWrap = videoWrap;
        videoView = playerView.findViewById(R.id.dync_top_player_view);
        if (videoView.getDefaultLogicController() != null) {
            videoView.getDefaultLogicController().setMoveAutoPlay(false);
            videoView.getDefaultLogicController().setAutoSeek(false);
        }
        // The player auto-plays and loops inside the shared panel, with 0.01 passed as the
        // visible-area ratio for auto-play.
        videoView.setAutoPlay(true);
        videoView.setLooping(true);
        videoView.setMediaPanel(videoPanel);
        videoView.getDefaultLogicController().setAutoPlayVisibleAreaRatio(0.01f);
    }

    /**
     * Releases the holder's single video panel; the null check covers the field's default.
     */
    public void releasePanel() {
        if (videoPanel != null) {
            videoPanel.release();
        }
    }

    private void bindVideo(String videoUrl, String videoId, String coverUrl) {
        if (feedBean == null) {
            return;
        }
        // Audit failed: hides the player, shows the overlay with its message and cover thumbnail,
        // and gives the player the cover with no video URI.
        if (feedBean.feed.isAuditFail()) {
            videoView.setVisibility(View.GONE);
            auditFailView.setVisibility(View.VISIBLE);
            auditFailText.setText("当前视频未通过审核，不可播放" + "\n" + "请修改内容后重新发布试试");
            auditThumb.load(TextUtils.isEmpty(coverUrl) ? null : Uri.parse(coverUrl));
            videoView.setDataSource(null, TextUtils.isEmpty(coverUrl) ? null : Uri.parse(coverUrl));
        } else if (feedBean.feed.isInAuditing()) {
            // In review, the overlay stays visible. Only the author with a cached local file for
            // this videoId gets playback; everyone else sees the cover thumbnail, or a cleared one
            // when there is no cover.
            auditFailView.setVisibility(View.VISIBLE);
            auditFailText.setText("视频正在审核中，预计24小时内审核完毕");
            if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(LocalFileCacheUtil.getInstance(itemView.getContext()).getFilePath(videoId)) && feedBean.isAuthor()) {
                playVideo(LocalFileCacheUtil.getInstance(itemView.getContext()).getFilePath(videoId), coverUrl);
                videoView.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(coverUrl)) {
                    auditThumb.load(coverUrl);
                } else {
                    auditThumb.clear();
                }
                videoView.setVisibility(View.GONE);
            }
        } else {
            videoView.setVisibility(View.VISIBLE);
            auditFailView.setVisibility(View.GONE);

            // A known URL is first registered under its videoId, so later getVideoUrl(videoId)
            // calls find it, then played.
            if (!TextUtils.isEmpty(videoUrl)) {
                if (!FollowCommonUtil.isStringEmpty(videoId)) {
                    videoView.putVideoUrl(videoId, videoUrl);
                    videoView.setVideoId(videoId);
                }
                playVideo(videoUrl, coverUrl);
            } else {
                // With no URL known for the id, the player is given the id and cover, and a
                // one-shot listener starts playback on the first data-source change and then
                // removes itself.
                if (FollowCommonUtil.isStringEmpty(videoView.getVideoUrl(videoId))) {
                    videoView.setVideoId(videoId, coverUrl);
                    videoView.addOnDataSourceChangeListener(new VDVideoView.OnDataSourceChangeListener() {
                        @Override
                        public void onDataSourceChange(Uri prev, Uri current) {
                            videoView.start();
                            videoView.removeOnDataSourceChangeListener(this);
                        }
                    });
                } else {
                    playVideo(videoView.getVideoUrl(videoId), coverUrl);
                }
            }
        }
    }

    private void playVideo(String videoUrl, String coverUrl) {
        // Acts only while the panel's player is IDLE, so a bound or playing video is not
        // restarted; the click-to-URL time is read before the isPlaying check.
        if (videoView.getMediaPanel().getPlayerView().getState() != VDVideoView.PlayStateParams.IDLE) {
            return;
        } else {
            readClickTime();
        }
        if (videoView.isPlaying()) {
            return;
        }
        // An empty URL gives a null video URI, and an empty cover gives a null cover URI.
        videoView.setDataSource(toUri(videoUrl), !TextUtils.isEmpty(coverUrl) ? Uri.parse(coverUrl) : null);
        videoView.start();
    }

    /**
     * Reads the launching intent's "clickTime" extra as elapsedRealtime milliseconds: an extra of
     * "5000" read at 5600 stores 600. A non-Activity context, a missing intent, an empty extra or
     * an unparsable value leaves clickToSetUrlTime unchanged.
     */
    private void readClickTime() {
        if (itemView == null || !(itemView.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) itemView.getContext();
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        String clickTimeStr = intent.getStringExtra("clickTime");
        if (TextUtils.isEmpty(clickTimeStr)) {
            return;
        }
        if (TextUtils.isEmpty(clickTimeStr)) {
            return;
        }
        try {
            long originTime = Long.parseLong(clickTimeStr);
            clickToSetUrlTime = SystemClock.elapsedRealtime() - originTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri toUri(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return null;
        }
        return Uri.parse(videoUrl);
    }

    private void showImages(List<String> images) {
        // The pager is inflated once per holder. An empty list returns after that, so the pager
        // view exists but nothing is shown.
        if (imagesView == null) {
            imagesView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_follow_layout_dynamic_content_top_images, null, false);
            topLayout.addView(imagesView);
            snapRecyclerView = imagesView.findViewById(R.id.dync_top_iv_vp);
            indicatorText = imagesView.findViewById(R.id.dync_top_iv_indicator);
        }

        if (FollowCommonUtil.isCollectionEmpty(images)) {
            return;
        }

        thumbnailUrl = images.get(0);
        // 显示图片
        float originRatio = 1f;
        WdImageUrl wdImageUrl = WdImageUrl.from(images.get(0));
        originRatio = wdImageUrl.getRatioInPath(originRatio);
        int screenWidth = AppUtil.getScreenWidth(itemView.getContext());
        // Height comes from the first image's ratio, clamped between minImageWidth and
        // maxImageHeight. With a width of 1080 and ratio 0.75, that gives 1440, which stays; scale
        // is 0.75 and setScale receives about 1.333, the height-to-width ratio.
        int newImageHeight = (int) ((float) screenWidth / originRatio);
        if (newImageHeight < minImageWidth) {
            newImageHeight = minImageWidth;
        } else if (newImageHeight > maxImageHeight) {
            newImageHeight = maxImageHeight;
        }
        float scale = (float) AppUtil.getScreenWidth(itemView.getContext()) / newImageHeight;
        // The pager's interrupt helper gets ratio 0.9 and the outer container as its parent.
        snapRecyclerView.getRollViewInterruptHelper().setInterruptRatio(0.9f);
        snapRecyclerView.getRollViewInterruptHelper().setParentView(container);
        //缩放倍数
        snapRecyclerView.setScale(1f / scale);
        final int count = images.size();
        // The first call sets the full list. Later calls append every image after the first,
        // assuming the first is already shown; a single-image list appends nothing.
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter();
            snapRecyclerView.setAdapter(imageAdapter);
            imageAdapter.setImages(images);
        } else {
            if (images.size() > 1) {
                imageAdapter.appendImages(images.subList(1, images.size()));
            }
        }
        final List<String> urls = images;
        // One image hides the indicator; more show it along with the mask and draw it from the
        // restored currentPosition.
        if (images.size() == 1) {
            indicatorText.setVisibility(View.GONE);
        } else {
            indicatorText.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.top_images_mask).setVisibility(View.VISIBLE);
            updateIndicator(currentPosition, count);
        }
        snapRecyclerView.setCurrentItem(currentPosition);

        // Each showImages call adds another attach listener; on detach the current page is saved
        // so a rebind can restore it.
        snapRecyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                currentPosition = snapRecyclerView.getCurrentPosition();
            }
        });
        snapRecyclerView.setPageChangeListener(new FollowSnapRecyclerView.OnPageChangeListener() {
            @Override
            public void onPageChanged(int position) {
                // Positions beyond this call's URL list are ignored; otherwise the same ratio
                // clamp as above is recomputed for the new page's image.
                if (urls.size() <= position) {
                    return;
                }
                WdImageUrl wdImageUrl;
                float originRatio = 1f;

                wdImageUrl = WdImageUrl.from(urls.get(position));

                originRatio = wdImageUrl.getRatioInPath(originRatio);
                int newImageHeight = (int) ((float) AppUtil.getScreenWidth(itemView.getContext()) / originRatio);
                if (newImageHeight < minImageWidth) {
                    newImageHeight = minImageWidth;
                } else if (newImageHeight > maxImageHeight) {
                    newImageHeight = maxImageHeight;
                }
                float scale = (float) AppUtil.getScreenWidth(itemView.getContext()) / newImageHeight;
                snapRecyclerView.setScale(1f / scale);


                // Refreshes the indicator, which also stores the position, then tracks a slide
                // event.
                updateIndicator(position, count);

                // 埋点
                WDUT.trackClickEvent("slide");
            }
        });
    }

    private void updateIndicator(int position, int count) {
        // A negative position or fewer than two images hides the indicator.
        if (position < 0 || count < 2) {
            indicatorText.setVisibility(View.GONE);
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(String.valueOf(position + 1));
        ssb.append("/");
        ssb.append(String.valueOf(count));
        // For position 2 and count 5 the text is "3/5": the first character at 16dp and the rest
        // at 12dp.
        ssb.setSpan(new android.text.style.AbsoluteSizeSpan(16, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new android.text.style.AbsoluteSizeSpan(12, true), 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentPosition = position;

        indicatorText.setText(ssb);
        // Adds a 2dp blur shadow offset 1dp down so the text stays readable over bright images.
        indicatorText.setShadowLayer(AppUtil.DensityUtil.dip2px(itemView.getContext(), 2), 0, AppUtil.DensityUtil.dip2px(itemView.getContext(), 1), Color.parseColor("#33000000"));
    }

    private final View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (feedBean == null) {
                return;
            }
            Map<String, Object> params = new NullMap<>(1);
            params.put("videoId", ((FeedVideoBeanVap.VideoContent) ((FeedVideoBeanVap) feedBean).feed).videoId);
            WDUT.trackClickEvent("videoClick", params);

            NullMap<String, String> map = new NullMap<>(4);
            map.put("feedId", feedBean.feed.feedId + "");
            map.put("authorId", feedBean.authorInfo.authorId);
            map.put("wfr", "feed_detail");
            String url = RouteUtils.getRouteURL("full_video_list", map);
            RouteUtils.route(v.getContext(), url, null, null, null, null);
        }
    };
    /**
     * -1 until readClickTime succeeds; reported as click2SetUrl with the page timing event.
     */
    private long clickToSetUrlTime = -1;
    /**
     * Previous double-tap point, starting at the origin; addHeartView uses it to tilt the next
     * heart.
     */
    private PointF lastTapPoint = new PointF(0, 0);

    private void onDoubleTapLike(float x, float y) {
        // The heart is shown on every double tap. A like is sent only when the feed exists, it is
        // not already liked, the context is the detail activity, and its model is present.
        addHeartView(x, y);
        if (feedBean == null || feedBean.feed == null) {
            return;
        }
        if (feedBean.currentUserInfo.isLike == 1) {
            return;
        }
        if (!(itemView.getContext() instanceof DynamicDetailActivity)) {
            return;
        }
        DyncDetailViewModel viewModel = ((DynamicDetailActivity) itemView.getContext()).model;
        if (viewModel == null) {
            return;
        }
        viewModel.toggleLike(true, viewModel.getFeedId2(), viewModel.authorId, viewModel.likeCount);
    }

    private void addHeartView(float x, float y) {
        final ImageView heartView = new ImageView(itemView.getContext());
        // A 94dp square heart is centred on the tap point inside topLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtil.DensityUtil.dip2px(itemView.getContext(), 94),
                AppUtil.DensityUtil.dip2px(itemView.getContext(), 94));

        params.leftMargin = (int) x - params.width / 2;
        params.topMargin = (int) y - params.height / 2;

        heartView.setImageResource(R.drawable.wdb_follow_icon_big_red_heart);
        topLayout.addView(heartView, params);

        // Slope between the last tap and this one, clamped to ±0.5 and multiplied by -90, so the
        // tilt stays within ±45°. From (100,200) to (300,260) the slope is 0.3, giving -27°. A
        // vertical line gives an infinite slope, clamped to ±0.5; the same point gives NaN, which
        // becomes -0.5 and a tilt of +45°.
        float kValue = (lastTapPoint.y - y) / (lastTapPoint.x - x);
        double angle = 90D;
        // 斜率限制在 ±0.5 以内（NaN 也会被截断）
        if (!(Math.abs(kValue) < 0.5f)) {
            if (kValue > 0) {
                kValue = 0.5f;
            } else {
                kValue = -0.5f;
            }
        }

        // Pivots at the centre so the rotation and both scale animations stay centred on the tap.
        heartView.setPivotX(params.width / 2);
        heartView.setPivotY(params.height / 2);

        heartView.setRotation((float) (-kValue * angle));
        lastTapPoint = new PointF(x, y);
        animateHeartIn(heartView);
    }

    private void animateHeartIn(final View heartView) {
        // Grows from 0.8 to 1.0 over 300 ms; from and to are in thousandths. When it ends,
        // animateHeartOut runs after a 200 ms pause.
        heartView.setScaleX(0.8f);
        heartView.setScaleY(0.8f);
        int from = 800;
        int to = 1000;

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(heartView, "scaleX", (float) from / 1000, (float) to / 1000);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(heartView, "scaleY", (float) from / 1000, (float) to / 1000);
        AnimatorSet as = new AnimatorSet();
        as.setDuration(300).playTogether(scaleXAnimator, scaleYAnimator);
        as.start();
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                heartView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateHeartOut(heartView);
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void animateHeartOut(final View heartView) {
        // Scales from 1 to 3 while fading to transparent over 500 ms, then removes the heart from
        // topLayout, so each heart lives about one second in total.
        int to = 3000;

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(heartView, "scaleX", 1f, (float) to / 1000);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(heartView, "scaleY", 1f, (float) to / 1000);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(heartView, "alpha", 1f, 0f);
        AnimatorSet as = new AnimatorSet();
        as.setDuration(500).playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        as.start();

        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                heartView.setVisibility(View.GONE);
                topLayout.removeView(heartView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public DynamicDetailViewHolder(@NonNull View itemView, ViewGroup container) {
        super(itemView);
        // Size bounds are computed before initViews. The detector is built with a plain listener,
        // then the DoubleTapListener is attached for taps; this must exist before any
        // setTouchTarget call.
        maxImageHeight = (int) ((float) AppUtil.getScreenHeight(itemView.getContext()) * 0.8F);
        minImageWidth = (int) ((float) AppUtil.getScreenWidth(itemView.getContext()) * 1F);
        initViews(container);
        gestureDetector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener());
        doubleTapListener = new DoubleTapListener();
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
    }

    private final GestureDetector gestureDetector;
    private final DynamicDetailViewHolder.DoubleTapListener doubleTapListener;

    /**
     * One listener serves the video panel and every pager image. tapTarget is whichever registered
     * view was touched last, so a confirmed single tap clicks that view.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        private View tapTarget;

        /**
         * Replaces the view's touch listener and makes it the current tap target. handle is the
         * value returned to the framework: true consumes the touch (images, whose clicks then come
         * through performClick), false lets the view handle it too (the video panel).
         */
        public void setTouchTarget(View view, final boolean handle) {
            tapTarget = view;
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tapTarget = v;
                    // The detector is fed inside the log message, so every touch event reaches it
                    // through this call.
                    Log.e("touch", "gestureDetector.onTouchEvent:" + gestureDetector.onTouchEvent(event));
                    return handle;
                }
            });
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Clicks whichever registered view was touched last, such as the image click handler
            // set in bindImage.
            if (tapTarget != null) {
                tapTarget.performClick();
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.e("onDoubleTap", e.getAction() + "");
            Log.e("touch", "onDoubleTap:" + true);
            // Coordinates are relative to the touched view and are reused as positions inside
            // topLayout for the heart.
            onDoubleTapLike(e.getX(), e.getY());
            return true;
        }
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private final WdImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.content_img);
        }

        public void bindImage(final String imageUrl, final ArrayList<String> urls) {
            String finalUrl = imageUrl;
            if (!TextUtils.isEmpty(finalUrl)
                    && !finalUrl.startsWith("http:") && !finalUrl.startsWith("https:")) {
                finalUrl = "https:" + finalUrl;
            }

            if (imageSize != null) {
                // The sized URL is used as a low-resolution request while the full image loads;
                // imageSize is then cleared so later binds load plainly.
                WdImageUrl wdImageUrl = WdImageUrl.from(finalUrl).setTargetHeight(imageSize.second).setTargetWidth(imageSize.first);
                WdFetcherBuilder fetcherBuilder = WdFetcherBuilder.newBuilderWithString(finalUrl)
                        .setLowResImageRequest(ImageRequest.fromUri(wdImageUrl.getFinalUri()));
                imageView.load(fetcherBuilder);
                imageSize = null;
            } else {
                imageView.load(finalUrl);
            }

            final String clickImageUrl = finalUrl;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing feed ignores the click. Otherwise it tracks the URL, the item id
                    // when present and the shop id, then opens the image viewer with the whole
                    // list and this adapter position.
                    if (FollowCommonUtil.isNull(feedBean) || FollowCommonUtil.isNull(feedBean.getFeed())) {
                        return;
                    }

                    NullMap<String, Object> map = new NullMap(3);
                    map.put("url", clickImageUrl);
                    if (feedBean.getFeed().itemInfo != null) {
                        map.put("itemId", feedBean.getFeed().itemInfo.itemId);
                    }
                    map.put("shopId", feedBean.authorInfo.shopId);
                    WDUT.trackClickEvent("picClick", map);

                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("listUrl", urls);
                    bundle.putInt("position", getAdapterPosition());
                    WDBRoute.commentImage(itemView.getContext(), bundle);
                }
            });
            // Registers the image as a consuming tap target, so single taps reach the click
            // listener above through performClick.
            doubleTapListener.setTouchTarget(imageView, true);
        }


    }

    public class ImageAdapter extends RecyclerView.Adapter {
        /**
         * The adapter keeps its own list, filled by copying from the lists it is given.
         */
        private final ArrayList<String> images = new ArrayList<>();

        public void setImages(List<String> newImages) {
            // A null or empty list keeps the current images but still notifies a full refresh.
            if (newImages != null && newImages.size() > 0) {
                images.clear();
                images.addAll(newImages);
            }
            notifyDataSetChanged();
        }

        public void appendImages(List<String> newImages) {
            // New URLs go to the end of the list, and the insert notice covers positions 1 through
            // the end.
            images.addAll(newImages);
            notifyItemRangeInserted(1, images.size() - 1);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_buyer_tips_banner_item, parent, false);
            return new ImageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Passes the adapter's own list so the image viewer receives every URL.
            if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).bindImage(images.get(position), images);
            }
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

}
