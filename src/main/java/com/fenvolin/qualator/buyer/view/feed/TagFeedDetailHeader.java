/*
 * Fills a feed detail header with the first picture of a tagged feed, sized to the screen width
 * and overlaid with its tags and their click targets. createHeaderView only inflates the layout,
 * so bindFeed looks up the image view in the given header on every bind. When the feed has no
 * pictures, bindFeed clears the image, its view tag and the tag overlays instead.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapFeedFlowPicInfo;
import com.fenvolin.qualator.buyer.model.feed.VapFlowFeedBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.ImageTagView;

import java.util.List;

public class TagFeedDetailHeader extends AbstractFeedDetailHeader<ReferenceFeedFlowBeanVap> {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public TagFeedDetailHeader(Context context) {
        super(context);
    }

    public TagFeedDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFeedDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createHeaderView(Context context, ViewGroup parent) {
        return inflate(context, R.layout.wdb_tag_feed_detail_pic_area, parent);
    }

    @Override
    protected void bindFeed(ReferenceFeedFlowBeanVap feed, View header) {
        ImageTagView imageTag = header.findViewById(R.id.baby_img);

        VapFlowFeedBean feedBean = feed.feed;
        if (feedBean != null && feedBean.feedImg.size() > 0) {
            // Only the first picture is shown; any further pictures in the list are not used here.
            VapFeedFlowPicInfo pictureInfo = feedBean.feedImg.get(0);
            imageTag.setReportInfo("NORMAL", AppUtil.getFeedIdByFeed(feed), "FEEDLIST", feed.flag);
            float ratio = pictureInfo.ratio;
            // A zero, negative or not-a-number ratio falls back to 0.75, and that fallback value
            // also sets the load height below.
            if (ratio > 0) {
                imageTag.setScaleByWidth(ratio);
            } else {
                ratio = 0.75f;
                imageTag.setScaleByWidth(ratio);
            }
            imageTag.setTags(pictureInfo.feedTags);
            imageTag.setClickInfos(AppUtil.getClickInfo(pictureInfo.feedTags));
            imageTag.getImageView().setTag(pictureInfo.url);
            int width = AppUtil.getScreenWidth(imageTag.getContext());
            // The height follows the ratio: a 1080 pixel wide screen with ratio 0.75 gives 810.
            int height = Math.round(width * ratio);
            ImageFetcher.loadImage(imageTag.getImageView(), pictureInfo.url, ratio, width, height);
        } else {
            // Resets each thing the other branch sets, so nothing from an earlier bind stays on
            // screen.
            imageTag.setImageDrawable((Drawable) null);
            imageTag.getImageView().setTag("");
            imageTag.setTags((List) null);
            imageTag.setClickInfos((List) null);
        }

    }
}
