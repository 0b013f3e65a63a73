/*
 * Drives the top of a content detail page as a vlayout section: a header row holding a
 * DynamicDetailViewHolder with an image or video, followed by a detail row for the feed card. The
 * row count depends on state. A set video URL shows only the header, a feed bean shows header and
 * detail, and neither shows nothing. The header holder is created once and reused. The other
 * methods act on it to move its video view between the row and a FloatVideoView, to save and
 * restore the play position, and to report playback values. The header is bound only once, and
 * headerKey marks that this has happened.
 */
package melrelor.feed;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.toybox.PlayCardBean;
import com.jalnelix.android.wdb.follow.view.FloatVideoView;
import com.jalnelix.android.wdb.goods.view.LoopDisplayVideoPanel;
import com.jalnelix.android.wdb.follow.viewHolder.DynamicDetailViewHolder;
import com.jalnelix.android.wdb.follow.viewHolder.FollowCardViewHolder3;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class ContentHeaderAdapter extends DelegateAdapter.Adapter {
    private static final String TAG = "ContentHeaderAdapter";
    private static final int VIEW_TYPE_HEADER = 0;

    private static final int VIEW_TYPE_DETAIL = 1;

    @Nullable
    private BaseFollowCardFeedBean feedBean;

    private String videoUrl;
    private String title;

    private Rect videoRect;
    private DynamicDetailViewHolder headerHolder;
    private String headerKey;
    private String detailKey;
    private FloatVideoView.VideoListener videoListener;

    /**
     * -1 means no saved position; restorePlayPosition applies only values above 0.
     */
    private long resumePosition = -1;

    private PlayCardBean playCard;

    private FloatVideoView floatVideoView = null;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setFeedBean(@Nullable BaseFollowCardFeedBean feedBean) {
        // Clearing videoUrl switches getItemCount to two rows for a non-null bean or zero for
        // null; the range change covers both rows.
        this.feedBean = feedBean;
        videoUrl = null;
        notifyItemRangeChanged(0, 2);
    }

    public void setVideo(String url, Rect videoRect) {
        // A non-null url makes getItemCount return 1 whatever feedBean is, and a header holder
        // created afterwards takes its size and content from url and rect.
        videoUrl = url;
        this.videoRect = videoRect;
        notifyItemRangeInserted(0, 1);
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlayCard(PlayCardBean playCard) {
        this.playCard = playCard;
    }

    public void setVideoListener(FloatVideoView.VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void releaseVideo() {
        if (headerHolder != null) {
            headerHolder.releasePanel();
        }

    }

    public BaseFollowCardFeedBean getFeedBean() {
        return feedBean;
    }

    /**
     * Returns 0 until a header holder exists; getVideoDuration behaves the same way.
     */
    public long getVideoPosition() {
        if (headerHolder != null) {
            return headerHolder.getPlayWaitTime();
        }
        return 0;
    }

    public long getVideoDuration() {
        if (headerHolder != null) {
            return headerHolder.getPlayDuration();
        }
        return 0;
    }

    public void startVideo() {
        if (headerHolder != null) {
            headerHolder.pauseVideo();
        }
    }

    public void pauseVideo() {
        if (headerHolder != null) {
            headerHolder.resetPlayWaitTime();

        }
    }

    public void setFloatVideoView(FloatVideoView floatVideoView) {
        this.floatVideoView = floatVideoView;
    }

    /**
     * Moves the header's video view from its current parent into the float view's container at
     * full size and makes the float view visible. It acts only when the video view currently has a
     * parent.
     */
    public void attachToFloatVideo() {
        boolean canAttach = headerHolder != null && headerHolder.videoView != null && floatVideoView != null
                && headerHolder.videoView.getParent() != null;
        if (canAttach) {
            if (floatVideoView.getVisibility() != View.VISIBLE) {
                floatVideoView.setVisibility(View.VISIBLE);
            }
            ((ViewGroup) headerHolder.videoView.getParent()).removeView(headerHolder.videoView);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            if (floatVideoView.getVideoContainer() != null) {
                floatVideoView.getVideoContainer().addView(headerHolder.videoView, layoutParams);
            }
        }
    }


    /**
     * Reverses attachToFloatVideo. It acts only while the video view sits in the float container
     * and not in videoWrap, then hides the float view with INVISIBLE and puts the video back full
     * size.
     */
    public void detachToHeader() {
        boolean canDetach = headerHolder != null && headerHolder.videoWrap != null &&
                headerHolder.videoWrap.indexOfChild(headerHolder.videoView) < 0 &&
                floatVideoView != null && floatVideoView.getVideoContainer().indexOfChild(headerHolder.videoView) >= 0;
        if (canDetach) {
            floatVideoView.getVideoContainer().removeView(headerHolder.videoView);
            floatVideoView.setVisibility(View.INVISIBLE);
            headerHolder.videoWrap.addView(headerHolder.videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }


    /**
     * Records the position only while the video is playing, so a paused video keeps any earlier
     * saved value.
     */
    public void savePlayPosition() {
        if (hasHeaderView() && headerHolder.videoView.isPlaying()) {
            resumePosition = headerHolder.videoView.getCurrentPosition();
        }
    }

    private boolean hasHeaderView() {
        return headerHolder != null && headerHolder.videoView != null;
    }

    private boolean isFloatVideoAttached() {
        // Dereferences headerHolder without a check, so it is called only after hasHeaderView has
        // passed, as restorePlayPosition does.
        return floatVideoView != null && floatVideoView.getVideoContainer().indexOfChild(headerHolder.videoView) >= 0;
    }

    public void restorePlayPosition() {
        // Skips the restore while the video is shown in the float view; resetting to -1 afterwards
        // makes a saved position apply only once.
        if (hasHeaderView() && resumePosition > 0 && !isFloatVideoAttached()) {
            headerHolder.videoView.start();
            headerHolder.videoView.seekTo(resumePosition);
            resumePosition = -1;
        }

    }

    public void resetIgnoreDestroy() {
        if (headerHolder != null && headerHolder.videoView != null) {
            Log.i("VideoView", " false ignore destroy");
            headerHolder.videoView.setIgnoreDestroy(false);
        }

    }

    @NonNull
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }


    public BaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
           // Every request for the header type returns the same cached holder, so its video view
           // and state survive recycling and the other methods keep reaching it.
           if(headerHolder!=null){
               return headerHolder;
           }
            headerHolder = new DynamicDetailViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wdb_follow_vh_dync_content_top, parent, false), parent);
            if (videoUrl != null && videoRect != null) {
                // The rect is in dp. A rect 360 wide and 200 high gives dip2px(360) by dip2px(200)
                // pixels for the item view. An empty title shows a sized image, otherwise a video
                // cover with the title.
                int width = AppUtil.DensityUtil.dip2px(parent.getContext(), videoRect.right - videoRect.left);
                int height = AppUtil.DensityUtil.dip2px(parent.getContext(), videoRect.bottom - videoRect.top);
                // Relies on the inflated view's layout params being RecyclerView.LayoutParams,
                // which inflating against the RecyclerView parent provides.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerHolder.itemView.getLayoutParams();
                params.height = height;
                params.width = width;
                headerHolder.itemView.setLayoutParams(params);
                if (TextUtils.isEmpty(title)) {
                    headerHolder.showImageWithSize(videoUrl, width, height);
                } else {

                    headerHolder.showVideoCover(videoUrl, title, width, height);

                }

            }

            return headerHolder;
        } else {
            // The detail row is bound with the current feedBean when it is created, and linked to
            // the header holder; bindHolder does nothing for it. detailKey records its content.
            FollowCardViewHolder3 holder = new FollowCardViewHolder3(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wdb_follow_vh_dync_content_detail_head, parent, false), parent);
            holder.bindFeed(feedBean);
            holder.setVideoHolder(headerHolder);
            detailKey = holder.getFeedContent();
            return holder;
        }
    }

    public void bindHolder(@NonNull BaseViewHolder holder, int position) {
        Log.i(TAG, " current position: " + position);
        // headerKey doubles as a bound flag. Once set from the thumbnail URL, later binds of any
        // row skip this block; a null thumbnail URL lets binding run again.
        if (feedBean != null && headerKey == null) {

            if (holder instanceof DynamicDetailViewHolder) {
                DynamicDetailViewHolder detailViewHolder = (DynamicDetailViewHolder) holder;
                detailViewHolder.bind(feedBean, title);
                detailViewHolder.showPlayCard(playCard);
                headerKey = detailViewHolder.getThumbnailUrl();
                //监听视频播放页面的滑出
                if (headerHolder.videoView != null) {
                    // Added once, because the block above runs once. videoListener is read when
                    // each event fires, so it may be set after binding.
                    headerHolder.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View view) {
                            if (videoListener != null) {
                                videoListener.onViewAttachedToWindow(view);
                            }

                        }

                        @Override
                        public void onViewDetachedFromWindow(View view) {
                            if (videoListener != null) {

                                // Passes the video URL and seek position before the detach
                                // callback; the media panel must be a LoopDisplayVideoPanel for
                                // the cast to succeed.
                                videoListener.setVideoUrl(headerHolder.videoView.getVideoUrl());
                                videoListener.setSeekPosition(((LoopDisplayVideoPanel) headerHolder.videoView.getMediaPanel()).getCurrentSeekPosition());
                                videoListener.onViewDetachedFromWindow(view);
                            }
                        }
                    });
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // A set video URL takes precedence over the feed bean and limits the section to the header
        // row.
        if (videoUrl != null) {
            return 1;
        }
        if (feedBean == null) {
            return 0;
        } else return 2;
    }

    public String getHeaderKey() {
        return headerKey;
    }

    public String getDetailKey() {
        return detailKey;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header; every other position is the detail row.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_DETAIL;
        }
    }
}
