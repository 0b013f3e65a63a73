/*
 * Feed child card showing forwarded text and up to nine images. bindData saves the ids, fills the
 * image grid and builds the text. The text is lottery entries first, then coloured #tags, then the
 * content with links parsed into clickable spans. Tapping an image opens the image viewer, while
 * tapping a text span opens the forwarded feed. After setVideoDateInfo, text taps instead report
 * video events and open an H5 video page. The ids saved in bindData are shared by the image
 * listener, the spans and the tracking code.
 */
package com.jalnelix.android.wdb.homepage.view.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.LotteryInfoBean;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;
import com.jalnelix.android.wdb.homepage.model.TagBean;
import com.jalnelix.android.wdb.homepage.util.LinkSpanUtil;
import com.jalnelix.android.wdb.homepage.view.ImageGridLayout;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed卡片-子卡-图文
 *
 */
public class FeedChildTextImgView extends BaseFeedView {

    private ImageGridLayout imageGrid;
    private TextView contentView;
    /**
     * Id of the forwarded feed; text spans open this feed.
     */
    private String forwardFeedId;
    private String feedId;
    private String authorId;
    /**
     * Set by setVideoDateInfo and not cleared anywhere in this class, so a view stays in video
     * mode once set.
     */
    private boolean isVideo = false;
    private PersonalCommonFeedBean feedBean;

    public FeedChildTextImgView(Context context) {
        super(context);
    }

    public FeedChildTextImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedChildTextImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int getLayoutRes() {
        return R.layout.wdb_homepage_child_feed_text_img;
    }

    @Override
    void initViews() {
        contentView = rootView.findViewById(R.id.tv_child_feed_content);
        imageGrid = rootView.findViewById(R.id.iv_child_image_grid);
        // Set once here; the listener reads the id fields at click time, so it sees the values
        // from the latest bindData.
        imageGrid.setOnImageClickListener(new ImageGridLayout.OnImageClickListener() {
            @Override
            public void onImageClick(ArrayList<String> imageUrls, int pos) {
                Map<String, Object> params = new NullMap<>(2);
                params.put("feedId", feedId);
                params.put("forwardFeedId", forwardFeedId);
                WDUT.trackClickEvent("fowardPicClick",params);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("listUrl", imageUrls);
                bundle.putInt("position", pos);
                // Opens the image viewer with the full list and the tapped index.
                WDBRoute.commentImage(imageGrid.getContext(), bundle);
            }
        });
    }

    public void bindData(final String content, List<String> imageUrls, List<TagBean> tags,
                         List<LotteryInfoBean> activity,
                         final String forwardFeedId, final String authorId, final String feedId) {
        this.forwardFeedId = forwardFeedId;
        this.feedId = feedId;
        this.authorId = authorId;

        // A new list on every bind, so the grid does not keep images from an earlier bind.
        ArrayList<String> imageUrl = new ArrayList<>();
        if (imageUrls == null || imageUrls.isEmpty()) {
            imageGrid.setVisibility(GONE);
        } else {
            // Caps the grid at nine, e.g. twelve URLs show only the first nine.
            int count = Math.min(9, imageUrls.size());
            for (int i = 0; i < count; i++) {
                imageUrl.add(imageUrls.get(i));
            }
            imageGrid.setImageUrls(imageUrl);
            imageGrid.setVisibility(VISIBLE);
        }
        // With empty content the text view is hidden and bindContent is skipped, so tags and
        // lotteries are not shown either.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            bindContent(content, tags, activity, authorId);
        }
    }

    /**
     * Marks the card as a video card; openFeed then goes to openVideo, which needs this bean.
     */
    public void setVideoDateInfo(PersonalCommonFeedBean feedBean) {
        this.isVideo = true;
        this.feedBean = feedBean;
    }

    /**
     * Order matters: lotteries go first into an empty builder, tags follow, and the parsed content
     * is appended last.
     */
    private void bindContent(String content, List<TagBean> tags, final List<LotteryInfoBean> lotteries, String authId) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        appendLotteries(stringBuilder, lotteries, authId);
        appendTags(stringBuilder, tags, authId);
        if (!TextUtils.isEmpty(content)) {
            //解析链接
            stringBuilder.append(LinkSpanUtil.parseLinks(content, new LinkSpanUtil.SpanProvider() {
                @Override
                public ClickableSpan createLinkSpan(String filterStr, LinkSpanUtil.ClickCallback clickCallback) {
                    // filterStr and clickCallback are not used; every link opens the forwarded
                    // feed rather than its own URL.
                    return new BlueLinkSpan();
                }

                @Override
                public ClickableSpan createNormalSpan() {
                    return new GrayLinkSpan();
                }
            }));
        }
        contentView.setText(stringBuilder);
    }

    /**
     * Each tag becomes "#name" with all whitespace removed, followed by a space, and only the
     * "#name" part is coloured. For tags "a b" and "c" in an empty builder, the text is "#ab #c "
     * with spans [0,3) and [4,6).
     */
    private void appendTags(SpannableStringBuilder stringBuilder, List<TagBean> tags, String authId) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        // 第一个标签前隔一个空格
        if (stringBuilder.length() > 0) {
            stringBuilder.append(" ");
        }
        int start = stringBuilder.length();
        for (TagBean tag : tags) {
            String newStr = String.format("#%s", tag.tagName).replaceAll("\\s*", "");
            stringBuilder.append(newStr);
            stringBuilder.append(" ");
            stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4A90E2")), start,
                    start + newStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Moves past the tag and its trailing space to where the next tag begins.
            start = start + newStr.length() + 1;
        }
    }

    /**
     * Each valid lottery is written as three spaces, its title and one space. The icon is drawn
     * over the first two spaces and a clickable span covers the title. For title "Win" at start 0
     * the text is "   Win ", with the icon on [0,2), the link on [3,6), and the next start at 7.
     */
    private void appendLotteries(SpannableStringBuilder stringBuilder, List<LotteryInfoBean> lotteries, String authId) {
        if (lotteries == null || lotteries.size() == 0) {
            return;
        }
        // 第一个抽奖前隔一个空格
        if (stringBuilder.length() > 0) {
            stringBuilder.append(" ");
        }
        int start = stringBuilder.length();
        for (LotteryInfoBean lottery : lotteries) {
            String title = lottery.title;
            String url = lottery.url;
            // Entries without a title or a URL are skipped without moving start, because nothing
            // was appended for them.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                continue;
            }
            stringBuilder.append("   ").append(title).append(" ");
            Drawable icon = getContext().getResources().getDrawable(R.drawable.wdb_homepage_icon_lottery);
            // Bounds must be set or the ImageSpan draws nothing; the intrinsic size keeps the icon
            // at its natural size.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end,
                                 float x, int top, int y, int bottom, Paint paint) {
                    // Non-baseline alignments use the default drawing; this span is always built
                    // with ALIGN_BASELINE, so the custom path below runs.
                    if (mVerticalAlignment != DynamicDrawableSpan.ALIGN_BASELINE) {
                        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                        return;
                    }
                    Drawable drawable = getDrawable();
                    canvas.save();
                    // Shifts the drawable up so its bottom edge sits on the text baseline y.
                    int transY = y - drawable.getBounds().bottom;
                    canvas.translate(x, transY);
                    drawable.draw(canvas);
                    canvas.restore();

                }
            };
            // icon covers the first two of the three leading spaces, the title starts after them
            stringBuilder.setSpan(span, start, start + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(new LinkSpanUtil.UrlClickableSpan(url, authId), start + 3, start + 3 + title
                    .length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Advances by the title plus the three leading spaces and one trailing space.
            start += title.length() + 3 + 1;
        }
    }

    /**
     * Colour for parsed links; a tap opens the forwarded feed, not the link target.
     */
    private class BlueLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            openFeed(forwardFeedId, authorId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so only this colour and the removed underline apply.
            ds.setColor(Color.parseColor("#FF4A90E2"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Colour for plain text between links, which is also tappable and opens the forwarded feed.
     */
    private class GrayLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            openFeed(forwardFeedId, authorId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF333333"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 点击卡片,打开原文页面
     */
    private void openFeed(String targetFeedId, String authorId) {
        // The video path does not use the targetFeedId and authorId arguments.
        if (isVideo) {
            //视频进详情单独处理逻辑
            openVideo();
        } else {
            //普通feed卡片进详情
            if (!TextUtils.isEmpty(targetFeedId) && !TextUtils.isEmpty(authorId)) {
                Map<String, Object> params = new NullMap<>();
                params.put("feedId", feedId);
                params.put("authorId", authorId);
                if (feedBean != null) {
                    params.put("cardType", 1051);
                    params.put("forwardFeedId", feedBean.feedId);
                    params.put("circleId", String.valueOf(feedBean.circleId));
                    if (feedBean.voteInfo != null) {
                        params.put("voteId", String.valueOf(feedBean.voteInfo.id));
                    }
                    if (feedBean.itemList != null && feedBean.itemList.size() > 0) {
                        params.put("isItem", "1");
                    } else {
                        params.put("isItem", "0");
                    }
                }
                WDUT.trackClickEvent("waterfall_card", params);

                StringBuffer url = new StringBuffer();
                url.append("weidianbuyer://wdb/feed_detail?")
                        .append("feedId=")
                        .append(targetFeedId)
                        .append("&authorId=")
                        .append(authorId);
                Nav.from(AppUtil.getAppContext()).toUri(url.toString());
            }
        }
    }

    /**
     * 点击视频，打开视频播放页面
     */
    private void openVideo() {
        //视频进入详情H5单独处理
        if (feedBean == null || TextUtils.isEmpty(feedBean.feedId)) {
            // Nothing is tracked or opened without the video bean and its feed id.
            return;
        }
        Map<String, Object> params = new NullMap<>();
        params.put("feedId", feedId);
        params.put("authorId", authorId);
        if (feedBean != null) {
            params.put("cardType", 1051);
            params.put("forwardFeedId", feedBean.feedId);
            params.put("circleId", String.valueOf(feedBean.circleId));
            if (feedBean.voteInfo != null) {
                params.put("voteId", String.valueOf(feedBean.voteInfo.id));
            }
            if (feedBean.itemList != null && feedBean.itemList.size() > 0) {
                params.put("isItem", "1");
            } else {
                params.put("isItem", "0");
            }
        }
        // Reports the card click here, then the video-specific events in trackVideo.
        WDUT.trackClickEvent("waterfall_card", params);
        trackVideo(1);

        // Tracking has already been sent even if there is no page to open.
        if (TextUtils.isEmpty(feedBean.videoFeedUrl)) {
            return;
        }
        // Appends with "&", so videoFeedUrl must already contain a query string. Both video URLs
        // are percent-encoded so their ":" and "/" do not break the outer URL.
        StringBuffer url = new StringBuffer(feedBean.videoFeedUrl)
                .append("&videoUrl=").append(encodeUrl(feedBean.videoUrl))
                .append("&f20Url=").append(encodeUrl(feedBean.videoUrlF20));
        HybridClient.toStaticH5(AppUtil.getAppContext(), url.toString());
    }

    /**
     * 视频卡片点击上报
     */
    private void trackVideo(int clickType) {
        // Builds one JSON payload and sends it to both the video event and the card event.
        JSONObject json = new JSONObject();
        try {
            json.put("authorId", feedBean.authorId);
            json.put("feedId", feedBean.feedId);
            json.put("videoId", feedBean.videoId);
            json.put("entityId", "");
            // The click type is sent as a string, e.g. 1 becomes "1".
            json.put("type", "" + clickType);
            json.put("cardType", feedBean.frontType);
            json.put("circleId", String.valueOf(feedBean.circleId));
            if (feedBean.voteInfo != null) {
                json.put("voteId", String.valueOf(feedBean.voteInfo.id));
            }
            if (feedBean.itemList != null && feedBean.itemList.size() > 0) {
                json.put("isItem", "1");
            } else {
                json.put("isItem", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("seller_tab_video", json);
        WDUT.trackClickEvent("waterfall_card", json);
    }

    /**
     * Null or empty input is returned unchanged, and if encoding fails the original URL is
     * returned.
     */
    private String encodeUrl(String url) {
        String newUrl = url;
        if (!TextUtils.isEmpty(url)) {
            try {
                newUrl = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return newUrl;
    }
}
