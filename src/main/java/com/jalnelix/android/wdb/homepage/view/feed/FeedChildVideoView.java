/*
 * Sizes and configures a video player card for a forwarded feed, shows a review-status badge, and
 * opens a detail page when tapped. bind relies on the views found in initViews. It derives a
 * width-to-height ratio from the thumbnail URL and fits the player box to it. It then installs a
 * new media panel and logic controller, and either sets the video source or falls back to a static
 * placeholder. A tap records a click event and, when the feed carries a detail URL, opens it as an
 * H5 page with the encoded video URLs appended.
 */
package com.jalnelix.android.wdb.homepage.view.feed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;
import com.jalnelix.android.wdb.homepage.util.ImageUtil2;
import com.jalnelix.android.wdb.homepage.view.PersonMediaPanel;
import com.jalnelix.android.wdb.homepage.view.PlayerLogicController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子--转发子卡片（视频）
 */
public class FeedChildVideoView extends BaseFeedView {

    private VDPlayerView playerView;

    private View statusLayout;
    private ImageView statusIcon;
    private TextView statusText;
    /**
     * Player box size in pixels, computed in bind from the aspect ratio.
     */
    private int width;
    private int height;

    private PersonalCommonFeedBean feedBean;
    /**
     * Id passed to bind together with the bean. FeedForwardView passes the outer forwarding feed's
     * id here, and it is reported as feedId in the click event.
     */
    private String feedId;
    /**
     * Default box edges: 201dp and 170dp, converted to pixels once per instance using the app
     * context's density.
     */
    private int defaultVideoWidth = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 201);
    private int defaultVideoHeight = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 170);

    public FeedChildVideoView(Context context) {
        super(context);
    }

    public FeedChildVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedChildVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int getLayoutRes() {
        return R.layout.wdb_homepage_child_feed_video;
    }

    @Override
    void initViews() {
        statusLayout = rootView.findViewById(R.id.ll_video_status);
        statusText = rootView.findViewById(R.id.tv_video_status);
        statusIcon = rootView.findViewById(R.id.iv_video_status);
        playerView = rootView.findViewById(R.id.playerView);
    }

    public void bind(final PersonalCommonFeedBean personalCommonFeedBean, String feedId) {
        this.feedBean = personalCommonFeedBean;
        this.feedId = feedId;
        // The ratio is width over height, clamped to 0.5625..1.78. A square gives both edges
        // 201dp. A portrait ratio such as 0.75 at density 2 gives width 402px and height 402/0.75
        // = 536px.
        float aspectRatio = computeAspectRatio(personalCommonFeedBean.imgUrl);
        if (aspectRatio == 1) {
            height = width = defaultVideoWidth;
        } else if (aspectRatio < 1) {
            width = defaultVideoWidth;
            height = (int) (width / aspectRatio);
        } else {
            // Landscape keeps the height at 170dp and widens by the ratio, capped at screen width
            // minus 72dp. For example, ratio 1.5 at density 2 on a 1080px screen gives
            // min(1080-144, 340*1.5) = min(936, 510) = 510px.
            width = Math.min(AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 72), (int) (defaultVideoHeight * aspectRatio));
            height = defaultVideoHeight;
        }
        // The computed size is applied both to the layout params and to the player itself.
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        playerView.setLayoutParams(layoutParams);
        playerView.setViewAspectRatio(aspectRatio);
        playerView.updateVideoSize(width, height);
        // A new panel and controller are built on every bind, so each bind replaces whatever the
        // player held before.
        PersonMediaPanel personMediaPanel = new PersonMediaPanel(playerView.getContext());
        playerView.setMediaPanel(personMediaPanel);
        PlayerLogicController playerLogicController = new PlayerLogicController(playerView.getContext());
        playerLogicController.setAutoPlay(true);
        playerLogicController.setAutoPrepare(false);
        playerLogicController.setAutoSeek(false);
        playerView.setLogicController(playerLogicController);
        // With a video URL, the thumbnail, if there is one, is passed as the first-frame image.
        // Without a video URL, no source is set: the thumbnail only becomes a placeholder and the
        // play icon is disabled.
        if (!TextUtils.isEmpty(personalCommonFeedBean.videoUrl)) {
            Uri firstFrameImgUri = null;
            if (!TextUtils.isEmpty(personalCommonFeedBean.imgUrl)) {
                firstFrameImgUri = Uri.parse(personalCommonFeedBean.imgUrl);
            }
            playerView.setDataSource(Uri.parse(personalCommonFeedBean.videoUrl), firstFrameImgUri);
        } else {
            if (!TextUtils.isEmpty(personalCommonFeedBean.imgUrl)) {
                personMediaPanel.setPlaceholderImage(Uri.parse(personalCommonFeedBean.imgUrl));
            }
            personMediaPanel.setPlayIconEnable(false);
        }
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoDetail();
            }
        });
        // Status 3 shows the in-review label without the icon, status 5 shows the review-rejected
        // label with the icon, and any other value hides the badge.
        if (personalCommonFeedBean.status == 3) {
            statusLayout.setVisibility(VISIBLE);
            statusIcon.setVisibility(GONE);
            statusText.setText("审核中");
        } else if (personalCommonFeedBean.status == 5) {
            statusLayout.setVisibility(VISIBLE);
            statusIcon.setVisibility(VISIBLE);
            statusText.setText("视频审核未通过");
        } else {
            statusLayout.setVisibility(GONE);
        }
    }

    /**
     * 打开详情
     */
    private void openVideoDetail() {
        // Nothing is tracked or opened until bind has supplied a bean with a forwarded feed id.
        if (feedBean == null || TextUtils.isEmpty(feedBean.feedId)) {
            return;
        }
        trackForwardClick(1);
        if (!TextUtils.isEmpty(feedBean.videoFeedUrl)) {
            // Both video URLs are encoded and joined with '&' onto the detail URL. The F20
            // parameter is appended even when that URL is empty.
            StringBuffer stringBuffer = new StringBuffer(feedBean.videoFeedUrl).append("&videoUrl=").append(encodeUrl(feedBean.videoUrl)).append("&f20Url=").append(encodeUrl(feedBean.videoUrlF20));
            HybridClient.toStaticH5(AppUtil.getAppContext(), stringBuffer.toString());
        }
    }

    /**
     * 跳转详情点击埋点
     */
    private void trackForwardClick(int position) {
        try {
            JSONObject jsonObject = new JSONObject();
            // forwardFeedId is the forwarded feed's own id, while feedId is the id given to bind.
            jsonObject.put("forwardFeedId", feedBean.feedId);
            jsonObject.put("feedId", feedId);
            WDUT.trackClickEvent("fowardVideoClick", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 长宽比
     */
    private float computeAspectRatio(String thumbUrl) {
        // Values above 1.77 become 1.78 and values below 0.5625 become 0.5625; values in between
        // pass through. For example, 2.0 gives 1.78 and 0.4 gives 0.5625.
        float aspectRatio = ImageUtil2.getAspectRatio(thumbUrl);
        if (aspectRatio > 1.77f) {
            aspectRatio = 1.78f;
        } else if (aspectRatio < 0.5625f) {
            aspectRatio = 0.5625f;
        }
        return aspectRatio;
    }

    /**
     * 编码
     */
    private String encodeUrl(String source) {
        // Null or empty input is returned unchanged; otherwise UTF-8 form encoding applies, so 'a
        // b&c' becomes 'a+b%26c'. If the encoding exception is thrown, the raw string is returned.
        if (!TextUtils.isEmpty(source)) {
            try {
                source = URLEncoder.encode(source, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return source;
    }

}
