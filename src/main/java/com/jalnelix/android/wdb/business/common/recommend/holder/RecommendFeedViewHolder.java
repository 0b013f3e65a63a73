/*
 * Binds a discovery-feed card whose layout depends on feed.feedType: a picture post, a buyer
 * showcase, or a video post shown with its animated image or cover. The two-argument setData sets
 * column margins and delegates to the one-argument setData. That method sizes and loads the cover,
 * flattens the text onto one line and builds up to two top tags through createTag. It then fills
 * the author row and view count and installs a click handler. The click sends a tracking event and
 * then navigates by URI to the feed detail screen.
 */
package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.response.AuthorInfo;
import com.jalnelix.android.wdb.business.common.recommend.model.response.Feed;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.compat.R;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;

/**
 * 类描述：推荐流 feed 卡片viewholder
 */
public class RecommendFeedViewHolder extends BaseRecommendViewHolder {

    private static final int PIC = 1;

    public RecommendFeedViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_common_item_recommend_feed, parent, false));
    }

    private WdImageView itemImg;
    private ImageView videoPlayerImg;
    private RelativeLayout tagsRl;
    private TextView contentTv;
    private WdImageView userHeadImg;
    private ImageView certificationMarkImg;
    private TextView userNameTv;
    private TextView viewNumTv;


    {
        // Runs after the super constructor, so itemView is already the inflated feed layout; the
        // child views are found once and re-filled on every bind.
        itemImg = itemView.findViewById(R.id.cover_img);
        videoPlayerImg = itemView.findViewById(R.id.video_player_img);
        //tags
        tagsRl = itemView.findViewById(R.id.tags_rl);
        contentTv = itemView.findViewById(R.id.content_tv);
        //user
        userHeadImg = itemView.findViewById(R.id.user_head_img);
        certificationMarkImg = itemView.findViewById(R.id.certification_mark_img);
        userNameTv = itemView.findViewById(R.id.user_name_tv);
        viewNumTv = itemView.findViewById(R.id.view_num_tv);
    }

    @Override
    public void setData(RecommendItemModel item, boolean isTwoColumn) {
        // Two-column cards get 4.5dp per side in pixels, single-column cards none; params are
        // created when the view has none.
        int margin = isTwoColumn ? DensityUtils.dip2px(itemView.getContext(), 4.5f) : 0;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if(marginLayoutParams != null ) {
            marginLayoutParams.leftMargin = margin;
            marginLayoutParams.rightMargin = margin;
        }else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            marginLayoutParams.leftMargin = margin;
            marginLayoutParams.rightMargin = margin;
            itemView.setLayoutParams(marginLayoutParams);
        }

        setData(item);
    }

    @Override
    public void setData(final RecommendItemModel item) {
        final Feed feed = item.feed;
        final AuthorInfo authorInfo = feed.authorInfo;
        // Only types 0, 101 and 61 are handled; for any other value the switch touches neither the
        // cover, the video icon nor the content text.
        final int feedType = feed.feedType;

        switch (feedType) {
            //0: 图文精选
            case 0:
                // The ratio that getRatioInPath reads from the thumbnail URL (called with 1.0f) is
                // clamped to the range 0.5625 to 1.34: 0.4 becomes 0.5625, 2.0 becomes 1.34 and
                // 0.8 stays.
                float imgRatio = WdImageUrl.from(feed.thumbnail).getRatioInPath(1.0f);
                if (imgRatio < 0.5625f) {
                    imgRatio = 0.5625f;
                }
                if (imgRatio > 1.34f) {
                    imgRatio = 1.34f;
                }
                itemImg.setAspectRatio(imgRatio);
                itemImg.load(feed.thumbnail);
                videoPlayerImg.setVisibility(View.GONE);

                // Line breaks become spaces, so "a\r\nb" shows as "a b"; feedContent must be
                // non-null here.
                contentTv.setText(feed.feedContent.replaceAll("(\r\n|\r|\n|\n\r)", " "));

                break;
            //101: 买家秀
            case 101:
                if (feed.buyerExper != null) {
                    // Only the first buyer picture is used; with no pictures, or no buyerExper at
                    // all, the cover falls back to a square ratio with an empty URL.
                    if (feed.buyerExper.pics != null && feed.buyerExper.pics.size() > 0) {
                        imgRatio = WdImageUrl.from(feed.buyerExper.pics.get(0)).getRatioInPath(1.0f);
                        if (imgRatio < 0.5625f) {
                            imgRatio = 0.5625f;
                        }
                        if (imgRatio > 1.34f) {
                            imgRatio = 1.34f;
                        }
                        itemImg.setAspectRatio(imgRatio);
                        itemImg.load(feed.buyerExper.pics.get(0));
                    } else {
                        itemImg.setAspectRatio(1.0f);
                        itemImg.load("");
                    }

                    // buyerExper.content must be non-null whenever buyerExper is present.
                    contentTv.setText(feed.buyerExper.content.replaceAll("(\r\n|\r|\n|\n\r)", " "));
                } else {
                    itemImg.setAspectRatio(1.0f);
                    itemImg.load("");
                    contentTv.setText("");
                }

                videoPlayerImg.setVisibility(View.GONE);

                break;
            case 61:
                //优先使用 gif, 没有时使用封面
                final String gifUrl = TextUtils.isEmpty(feed.gifUrl) ? feed.thumbnail : feed.gifUrl;
                // An empty or null gifUrl falls back to the thumbnail for both the ratio and the
                // image; the play icon is shown for this type only.
                imgRatio = WdImageUrl.from(gifUrl).getRatioInPath(1.0f);
                if (imgRatio < 0.5625f) {
                    imgRatio = 0.5625f;
                }
                if (imgRatio > 1.34f) {
                    imgRatio = 1.34f;
                }
                itemImg.setAspectRatio(imgRatio);
                itemImg.load(gifUrl);

                videoPlayerImg.setVisibility(View.VISIBLE);

                contentTv.setText(feed.feedContent.replaceAll("(\r\n|\r|\n|\n\r)", " "));
                break;
        }

        //tags
        if (item.topTags != null && item.topTags.size() > 0) {
            // Both tag slots are emptied before anything is added, so rebinding never stacks tags
            // from an earlier item; tags past the second are ignored.
            tagsRl.setVisibility(View.VISIBLE);

            final FrameLayout tagOneFl = tagsRl.findViewById(R.id.container_tag_one);
            final FrameLayout tagTwoFl = tagsRl.findViewById(R.id.container_tag_two);
            tagOneFl.removeAllViews();
            tagTwoFl.removeAllViews();

            //标签1
            if (item.topTags.get(0) != null) {
                // A null first entry hides slot one, while slot two can still show.
                tagOneFl.setVisibility(View.VISIBLE);
                tagOneFl.addView(createTag(item.topTags.get(0)));
            } else {
                tagOneFl.setVisibility(View.GONE);
            }

            //标签2
            if (item.topTags.size() >= 2 && item.topTags.get(1) != null) {
                tagTwoFl.setVisibility(View.VISIBLE);
                tagTwoFl.addView(createTag(item.topTags.get(1)));
            } else {
                tagTwoFl.setVisibility(View.GONE);
            }
        } else {
            tagsRl.setVisibility(View.GONE);
        }

        //author info
        if (authorInfo != null) {
            userHeadImg.load(authorInfo.authorLogo);
            // The certification mark appears only when talentInfo exists and ifTalent is true.
            if (authorInfo.talentInfo != null && authorInfo.talentInfo.ifTalent) {
                certificationMarkImg.setVisibility(View.VISIBLE);
            } else {
                certificationMarkImg.setVisibility(View.GONE);
            }
            // Names over 8 characters become their first 8 plus an ellipsis, and the result is
            // written back to the model. A 12-character name becomes 9 characters, and a later
            // bind leaves it unchanged because truncating that value yields the same string.
            if (authorInfo.authorName != null && authorInfo.authorName.length() > 8) {
                authorInfo.authorName = authorInfo.authorName.substring(0, 8).toString();
                authorInfo.authorName = authorInfo.authorName + "…";
            }
            userNameTv.setText(authorInfo.authorName);
            // A zero or negative view count hides the counter.
            if (feed.viewCount > 0) {
                viewNumTv.setVisibility(View.VISIBLE);
                viewNumTv.setText(StringUtil.getSoldNumString(feed.viewCount));
            } else {
                viewNumTv.setVisibility(View.GONE);
            }
        } else {
            // Without author info every author field is cleared or hidden, so nothing carries over
            // from the previous item.
            userHeadImg.load("");
            certificationMarkImg.setVisibility(View.GONE);
            userNameTv.setText("");
            viewNumTv.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> utParams = new HashMap<String, String>();
                utParams.put("feedId", feed.feedId);
                if (authorInfo != null) {
                    utParams.put("authorId", authorInfo.authorId);
                }
                // cardType is 1 for type-61 cards and 0 for all others; adsk and contentType are
                // sent only when non-empty, while spoor is always put.
                utParams.put("cardType", feedType == 61 ? "1" : "0");
                if (!TextUtils.isEmpty(item.adsk)) {
                    utParams.put("adsk", item.adsk);
                }
                utParams.put("spoor", item.spoor);
                if (!TextUtils.isEmpty(item.contentType)) {
                    utParams.put("contentType", item.contentType);
                }
                // The click event is committed before navigation starts. The detail URI joins the
                // query values directly, and a missing author gives an empty authorId.
                WDUT.commitClickEvent("feedDetailCard", utParams);
                //进入发现流详情
                Nav.from(itemView.getContext()).toUri("weidianbuyer://wdb/feed_detail?feedId=" + feed.feedId + "&authorId=" + (authorInfo != null ? authorInfo.authorId : "") + "&adsk=" + item.adsk);

            }
        });
    }

    /**
     * Builds one tag view 14dp tall with wrap-content width: showType 1 loads topTag.data as an
     * image URL, and any other value shows data as 9sp centered text.
     */
    private View createTag(RecommendItemModel.TopTag topTag) {
        if (topTag.showType == 1) {
            final WdImageView imageView = new WdImageView(itemView.getContext());
            imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 14)));
            imageView.load(topTag.data);
            return imageView;
        } else {
            final TextView textView = new TextView(itemView.getContext());
            textView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 14)));
            textView.setGravity(Gravity.CENTER);
            textView.setText(topTag.data);
            textView.setTextSize(9);
            // color and bgColor hold hex digits without the leading '#', e.g. "FF5000" becomes
            // "#FF5000"; Color.parseColor throws IllegalArgumentException on text it cannot parse.
            textView.setTextColor(Color.parseColor("#" + topTag.color));
            // mutate gives this tag its own drawable state, so tinting it does not recolor other
            // views that use the same background resource.
            Drawable drawable = DrawableCompat.wrap(itemView.getContext().getResources().getDrawable(R.drawable.wdb_common_bg_feed_tag).mutate());
            DrawableCompat.setTint(drawable, Color.parseColor("#" + topTag.bgColor));
            textView.setBackground(drawable);
            return textView;
        }
    }
}
