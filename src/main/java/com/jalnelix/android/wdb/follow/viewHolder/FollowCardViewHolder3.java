/*
 * Binds one follow-feed card: the author header (avatar, name, badge or description line, follow
 * button, live indicator), the post text with links, tags, lottery entries and mentions in an
 * expandable text view, and a horizontal row of goods. bindFeed stores the feed in a field and
 * then runs bindAuthor, bindContent, bindGoods and updateViewCount in that order. The header-click
 * handler and the follow callbacks are created once in the constructor and read that field when
 * they fire, so they act on the card as currently bound. The nested GoodsAdapter and
 * GoodsViewHolder render the commodity row, and the span classes at the end handle taps inside the
 * text. setVideoHolder supplies the video state that opening goods detail forwards on frontType 61
 * cards.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.business.ui.text.ClickLinkMovementMethod;
import com.jalnelix.android.wdb.business.ui.text.OnNoSpanTextClick;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseContentCreator;
import com.jalnelix.android.wdb.follow.model.BaseFeedContent;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.model.DetailTagBean;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.LotteryInfoBean;
import com.jalnelix.android.wdb.follow.model.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapFlowFeedBean;
import com.jalnelix.android.wdb.follow.util.FeedCardUtil;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.util.LinkifyUtil;
import com.jalnelix.android.wdb.search.view.InterruptRecyclerView;
import com.jalnelix.android.wdb.homepage.view.MoreTextView2;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.WdTransaction;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Views are looked up once and reused across bindFeed calls. Each bind must therefore set both the
 * content and the visibility of every view it touches, or values from the previous feed stay on
 * screen.
 */
public class FollowCardViewHolder3 extends BaseViewHolder {
    private WdImageView headerImage;
    private TextView userNameText;
    private TextView timeText;
    private CommonCollectBtn followButton;
    private View talentInfoView;
    private WdImageView shopFlagImage;
    private TextView descText;
    private TextView titleText;
    private MoreTextView2 contentText;
    private InterruptRecyclerView itemList;
    private GoodsAdapter goodsAdapter;
    private TextView popularText;
    private ViewStub liveStub;
    private View liveIndicator;
    private CommonCollectBtn.CollectStatusListener collectListener;
    /**
     * The last feed passed to bindFeed. The follow callbacks, the header click, trackHeadClick and
     * the goods click read it at event time, not when their listeners were created.
     */
    private BaseFollowCardFeedBean feed;
    /**
     * Stays null unless setVideoHolder is called. It is consulted only in openGoodsDetail, for
     * frontType 61 cards.
     */
    private DynamicDetailViewHolder videoHolder;
    /**
     * The unstyled body text recorded by bindContent before any spans are added. For types 66 and
     * 101 it is the buyer-experience content; otherwise it is the feedContent of the feed body.
     */
    private String feedContent;

    /**
     * Returns null until a non-null feed has been bound.
     */
    public String getFeedContent() {
        return feedContent;
    }

    /**
     * Views must be found before listeners are attached, because initListeners registers a scroll
     * listener on the goods list that initViews looks up. parent is handed on to the goods list's
     * interrupt helper.
     */
    public FollowCardViewHolder3(View itemView, ViewGroup parent) {
        super(itemView);
        initViews(parent);
        initListeners();
    }

    private void initViews(ViewGroup parent) {
        userNameText = itemView.findViewById(R.id.dync_user_name);
        headerImage = itemView.findViewById(R.id.dync_user_header);
        followButton = itemView.findViewById(R.id.dync_user_follow);
        timeText = itemView.findViewById(R.id.dync_user_time);
        talentInfoView = itemView.findViewById(R.id.talent_info);
        liveStub = itemView.findViewById(R.id.live_stub);

        shopFlagImage = itemView.findViewById(R.id.dync_user_tag);
        descText = itemView.findViewById(R.id.dync_user_desc);

        titleText = itemView.findViewById(R.id.dync_content_title);
        contentText = itemView.findViewById(R.id.dync_content_content);

        itemList = itemView.findViewById(R.id.dync_content_item_list);
        // The goods row scrolls horizontally. One adapter serves the holder for its whole
        // lifetime, and rebinding only replaces the adapter's data.
        itemList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        itemList.getRollViewInterruptHelper().setInterruptRatio(0.9f);
        itemList.getRollViewInterruptHelper().setParentView(parent);
        goodsAdapter = new GoodsAdapter();
        itemList.setAdapter(goodsAdapter);

        popularText = itemView.findViewById(R.id.dync_content_popular);
    }

    private void initListeners() {
        // Built once and attached to followButton on every bindAuthor in which the button is not
        // hidden for the viewer's own card, so a single instance serves every feed this holder
        // shows.
        collectListener = new CommonCollectBtn.CollectStatusListener() {
            @Override
            public void onServerCallback(String statusJson, boolean followUser) {
                // Writes the server result back into the bound feed, so a later rebind of the same
                // feed shows the new state. isCollectShop mirrors the boolean as 1 or 0. The shop
                // id and the new state are then broadcast under the "shop_collect_from_Shop"
                // topic.
                feed.currentUserInfo.followUser = followUser;
                feed.currentUserInfo.isCollectShop = followUser ? 1 : 0;
                WDMessager.getInstance().post("shop_collect_from_Shop",
                        FeedCardUtil.buildSyveVanEvent(feed.authorInfo.shopId, followUser));
            }

            @Override
            public void onUiCallback(String statusJson, boolean followUser) {
                // Reports the tap itself: authorId, a fixed action name, and followType "1" for a
                // follow or "0" for an unfollow.
                NullMap<String, Object> map = new NullMap<>(2);
                map.put("authorId", feed.authorInfo.authorId);
                map.put("actionName", "go_follow");
                map.put("followType", followUser ? "1" : "0");

                WDUT.trackClickEvent("follow", map);
            }
        };

        itemView.findViewById(R.id.dync_user_card_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty liveUrl means the author is reachable live: the tap opens that URL
                // and is tracked with liveType 1. Otherwise it routes to the seller_profile page
                // for authorId and is tracked with liveType 0.
                if (!TextUtils.isEmpty(feed.authorInfo.liveUrl)) {
                    trackHeadClick(1);

                    Nav.from(v.getContext()).toUri(feed.authorInfo.liveUrl);
                } else {
                    trackHeadClick(0);

                    HashMap<String, String> params = new HashMap<>(1);
                    params.put("userId", feed.authorInfo.authorId);
                    RouteUtils.route(v.getContext(), RouteUtils.getRouteURL("seller_profile", params));
                }
            }
        });
        // RecyclerView invokes onScrolled repeatedly while the list moves, and also with zero
        // deltas after a layout pass. The "itmeSlide" event is therefore sent per callback, not
        // once per swipe.
        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                WDUT.trackClickEvent("itmeSlide");
            }
        });
    }

    /**
     * liveType is 1 when the tap opens the live URL and 0 when it opens the profile, matching the
     * two branches of the header click.
     */
    private void trackHeadClick(int liveType) {
        NullMap<String, Object> map = new NullMap<>(1);
        map.put("authorId", feed.authorInfo.authorId);
        map.put("liveType", liveType);

        WDUT.trackClickEvent("headPortrait", map);
    }

    /**
     * A null feed is ignored, which leaves the card showing whatever was bound before. The feed
     * field must be set first, because every bind step below reads it.
     */
    public void bindFeed(BaseFollowCardFeedBean feed) {
        if (feed == null) {
            return;
        }
        this.feed = feed;
        bindAuthor();
        bindContent();
        bindGoods();
        updateViewCount();
    }

    public void setVideoHolder(DynamicDetailViewHolder videoHolder) {
        this.videoHolder = videoHolder;
    }

    /**
     * Returns true only when the author id is non-empty, a user is logged in, and the two ids are
     * equal. When not logged in the result is false even if the ids would match, so the follow
     * button stays visible.
     */
    private boolean isSelfAuthor() {
        if (TextUtils.isEmpty(feed.authorInfo.authorId)) {
            return false;
        }

        if (!WdLogin.getInstance().isLogin()) {
            return false;
        }

        return feed.authorInfo.authorId.equals(WdLogin.getInstance().getUserId());
    }

    /**
     * Shows one more than the stored viewCount; for example, viewCount 0 is formatted from 1. If
     * formatCount returns an empty string, the label falls back to "0".
     */
    private void updateViewCount() {
        if (this.feed == null || feed.getFeed() == null) {
            return;
        }
        String formatCount = FollowCommonUtil.formatCount(this.feed.feed.viewCount + 1);
        popularText.setText(String.format("浏览%s", TextUtils.isEmpty(formatCount) ? "0" : formatCount));
    }

    /**
     * The casts require that a frontType of 66 or 101 comes with a BuyerHeartFeedFlowBean whose
     * body is a BuyerHeartFeed. Any other type needs a BaseFeedContent body; a mismatch throws
     * ClassCastException. Only the buyer-experience branch yields a title.
     */
    private void bindContent() {
        String title = "", content = "";
        // front types 66 and 101 are buyer experience cards
        if (feed.frontType == 66
                || feed.frontType == 101) {
            title = ((BuyerHeartFeedFlowBean.BuyerHeartFeed) ((BuyerHeartFeedFlowBean) feed).feed).buyerExper.title;
            content = ((BuyerHeartFeedFlowBean.BuyerHeartFeed) ((BuyerHeartFeedFlowBean) feed).feed).buyerExper.content;
        } else {
            content = ((BaseFeedContent) feed.feed).feedContent;
        }
        // Recorded before rendering, so getFeedContent returns the text without tags, lotteries or
        // mentions.
        feedContent = content;
        // Tags, mentions and lottery entries come from the shared feed body whatever the
        // frontType, so buyer-experience cards render them too.
        renderContent(title, content,
                feed.feed.tagInfoList, feed.feed.atUsers, feed.feed.activityInfoList);

    }

    private void renderContent(String title, String content, List<DetailTagBean> tagList, List<BaseContentCreator> creators, List<LotteryInfoBean> lotteries) {
        // An empty title hides its view, so cards without one take no space for it.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(content)) {
            // Every ClickableSpan the factory is asked for is a ColorLinkSpan drawn in #4A90E2.
            // Links are thus coloured the same as tags and mentions but track a different event
            // when tapped.
            CharSequence tagSpannable = LinkifyUtil.linkifyWithSpanFactory(content, "链接",
                    new LinkifyUtil.LinkSpanFactory() {
                        @Override
                        public ClickableSpan createSpan(final String url) {
                            return new ColorLinkSpan(url, Color.parseColor("#4A90E2"));
                        }
                    });
            spannableStringBuilder.append(tagSpannable);
        }
        appendTags(spannableStringBuilder, tagList);
        appendLotteries(spannableStringBuilder, lotteries);
        // trim lines are measured before the @user mentions are appended
        int lineCount = new StaticLayout(spannableStringBuilder,
                contentText.getTextView().getPaint(),
                AppUtil.getScreenWidth(itemView.getContext()) - AppUtil.DensityUtil.dip2px(itemView.getContext(), 30),
                Layout.Alignment.ALIGN_NORMAL, 1.5f, 0, false)
                .getLineCount();
        // The layout width is the screen width minus 30dp, with line spacing 1.5. Two lines are
        // added to the measured count. For example, if content, tags and lottery entries lay out
        // in 3 lines, the trim limit is 5, which leaves room for mentions that take up to two more
        // lines.
        contentText.setTrimLines(lineCount + 2);
        appendCreators(spannableStringBuilder, creators);

        // Expand-once mode must be set before setText, so the new text is shown under the current
        // settings.
        contentText.setExpandOnce(true);
        contentText.setText(spannableStringBuilder);
        // A fresh movement method is set on each bind. Taps that land on a span go to that span,
        // and taps elsewhere in the text toggle expand and collapse. Long click is turned off on
        // the text view.
        ClickLinkMovementMethod clickLinkMovementMethod = new ClickLinkMovementMethod();
        clickLinkMovementMethod.setOnNoSpanTextClick(new OnNoSpanTextClick() {
            @Override
            public void onNoSpanClickListener(View v) {
                contentText.toggleExpand();
            }
        });
        contentText.getTextView().setMovementMethod(clickLinkMovementMethod);
        contentText.getTextView().setLongClickable(false);
        // The text view is hidden only when content, tags, lotteries and mentions are all empty.
        contentText.setVisibility(spannableStringBuilder.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Each tag is written as "#", then the icon description if present, then the tag name, with
     * all whitespace removed, followed by one space. The span covers the tag text but not the
     * trailing space, and it carries the raw tagName, not the stripped display text. Example:
     * builder "hi" becomes "hi ", so the index is 3. Tag "a b" with no icon shows "#ab" with a
     * span over [3,6), and the next tag starts at 7.
     */
    private void appendTags(SpannableStringBuilder spannableStringBuilder, List<DetailTagBean> tagList) {
        if (tagList == null || tagList.size() == 0) {
            return;
        }
        if (spannableStringBuilder.length() > 0) {
            spannableStringBuilder.append(" ");
        }
        int currentIndex = spannableStringBuilder.length();
        for (DetailTagBean tag : tagList) {
            String url = tag.tagName;
            String name = String.format("#%s%s", !TextUtils.isEmpty(tag.tagIconDesc) ? String.format("%s", tag.tagIconDesc) : "", tag.tagName);
            name = name.replaceAll("\\s*", "");
            spannableStringBuilder.append(name);
            spannableStringBuilder.append(" ");
            spannableStringBuilder.setSpan(new TagSpan(url), currentIndex, currentIndex + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            currentIndex = currentIndex + name.length() + 1;
        }
    }

    private void appendCreators(SpannableStringBuilder spannableStringBuilder, List<BaseContentCreator> creators) {
        if (creators == null || creators.size() == 0) {
            return;
        }
        if (spannableStringBuilder.length() > 0) {
            spannableStringBuilder.append(" ");
        }
        int currentIndex = spannableStringBuilder.length();
        String userId;
        for (BaseContentCreator user : creators) {
            String name = user.getUserNickName();
            userId = user.getUserId();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(userId)) {
                continue;
            }
            // The UserSpan covers "@name" only; the index then moves past the trailing space so
            // the next mention's span starts at its "@".
            name = name.length() > 6 ? name.substring(0, 5) + "..." : name;
            String nameText = String.format("@%s", name);

            spannableStringBuilder.append(nameText);
            spannableStringBuilder.append(" ");
            spannableStringBuilder.setSpan(new UserSpan(userId), currentIndex, currentIndex + nameText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            currentIndex = currentIndex + nameText.length() + 1;
        }
    }

    /**
     * Each valid entry is written as two spaces, the title, then one space. The two spaces are
     * covered by the lottery icon, and the title by a UrlSpan for the entry's url. Example: index
     * 10 and title "Win" put the icon span on [10,12) and the link on [12,15), and the next entry
     * starts at 16. Entries lacking a title or url are skipped.
     */
    private void appendLotteries(SpannableStringBuilder spannableStringBuilder, List<LotteryInfoBean> lotteries) {
        if (lotteries == null || lotteries.size() == 0) {
            return;
        }
        if (spannableStringBuilder.length() > 0) {
            spannableStringBuilder.append(" ");
        }
        int currentIndex = spannableStringBuilder.length();
        for (LotteryInfoBean lottery : lotteries) {
            String title = lottery.title;
            String url = lottery.url;
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                continue;
            }
            spannableStringBuilder.append("  ").append(title).append(" ");

            // A new drawable is loaded for each entry and bounded to its intrinsic size, which the
            // draw override uses as the icon's height.
            Drawable d = itemView.getContext().getResources().getDrawable(R.drawable.wdb_follow_icon_lottery);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // The span covers exactly two characters, so it replaces the two leading spaces with
            // the icon.
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE) {
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                    if (mVerticalAlignment != ALIGN_BASELINE) {
                        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                        return;
                    }
                    // draw the icon with its bottom on the text baseline
                    Drawable b = getDrawable();
                    canvas.save();
                    // The offset is taken from the baseline y rather than the line bottom, so the
                    // 1.5 line spacing used for this text does not push the icon below the words.
                    int transY = y - b.getBounds().bottom;
                    canvas.translate(x, transY);
                    b.draw(canvas);
                    canvas.restore();
                }
            };

            spannableStringBuilder.setSpan(span, currentIndex, currentIndex + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new UrlSpan(url), currentIndex + 2, currentIndex + 2 + title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            currentIndex = currentIndex + 2 + title.length() + 1;
        }
    }

    /**
     * Sets avatar and name, then chooses between the shop flag and the purchase line, then picks
     * the secondary text, the follow button state and the live or talent indicator. It ends by
     * sending one exposure event per bind.
     */
    private void bindAuthor() {
        headerImage.load(feed.authorInfo.authorLogo);
        userNameText.setText(feed.authorInfo.authorName);

        if (feed.frontType == 101
                || feed.frontType == 66) {
            // Buyer-experience cards swap the shop flag for a purchase line. When buyNum exceeds 1
            // the line includes the formatted count; a count of 1 or less shows the bare label.
            shopFlagImage.setVisibility(View.GONE);
            descText.setVisibility(View.VISIBLE);

            long buyNum = ((BuyerHeartFeedFlowBean.BuyerHeartFeed) ((BuyerHeartFeedFlowBean) feed).feed).buyNum;
            if (buyNum > 1) {
                String buyMoreTimesDesc = String.format("买过%s次", FollowCommonUtil.formatCount(buyNum));
                descText.setText(buyMoreTimesDesc);
            } else {
                descText.setText("买过");
            }
        } else {
            descText.setVisibility(View.GONE);

            if (!FollowCommonUtil.isStringEmpty(feed.authorInfo.shopFlagUrl)) {
                shopFlagImage.setVisibility(View.VISIBLE);

                // The flag's width is derived from the width and height encoded in the image URL
                // path, scaled to a 15dp height. Example: a path size of 60×30 gives ratio 2, so
                // the width is 30dp in pixels.
                WdImageUrl imageUrl = WdImageUrl.from(feed.authorInfo.shopFlagUrl);
                int imageHeight = imageUrl.getHeightInPath();
                float aspectRatio = (float) imageUrl.getWidthInPath() / imageHeight;
                shopFlagImage.getLayoutParams().width = (int) (aspectRatio * AppUtil.DensityUtil.dip2px(itemView.getContext(), 15));

                shopFlagImage.load(feed.authorInfo.shopFlagUrl);
                shopFlagImage.setVisibility(View.VISIBLE);
            } else {
                shopFlagImage.setVisibility(View.GONE);
            }
        }

        // The secondary line is chosen in priority order: talent info, when the author is a talent
        // and the text is non-empty; then an author description that is not blank after trimming;
        // then an other-posts count when totalFeedCount is at least 11; otherwise the relative
        // post time. With totalFeedCount 11 the line reports 10, leaving out the current post.
        // Visibility is only changed when it differs.
        if (feed.authorInfo.talentInfo != null
                && feed.authorInfo.talentInfo.ifTalent
                && !TextUtils.isEmpty(feed.authorInfo.talentInfo.info)) {
            timeText.setText(feed.authorInfo.talentInfo.info);
            if (timeText.getVisibility() != View.VISIBLE) {
                timeText.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(feed.authorInfo.authorDesc)
                && !TextUtils.isEmpty(feed.authorInfo.authorDesc.trim())) {
            timeText.setText(feed.authorInfo.authorDesc);
            if (timeText.getVisibility() != View.VISIBLE) {
                timeText.setVisibility(View.VISIBLE);
            }
        } else if (feed.authorInfo.totalFeedCount >= 11) {
            timeText.setText(String.format("Ta还有%s条动态", feed.authorInfo.totalFeedCount - 1));
            if (timeText.getVisibility() != View.VISIBLE) {
                timeText.setVisibility(View.VISIBLE);
            }
        } else {
            bindShowTime();
        }

        // Hidden on the viewer's own card. Otherwise shop cards check the collected state and user
        // cards the followed state, and the button is hidden once that state is true. The user id,
        // listener and status are still set, so the button matches the feed when shown.
        if (isSelfAuthor()) {
            followButton.setVisibility(View.GONE);
        } else {
            boolean isCollect;
            if (feed.isShopCard()) {
                isCollect = feed.currentUserInfo.isCollected();
            } else {
                isCollect = feed.currentUserInfo.isFollowUser();
            }
            if (isCollect) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
            followButton.setUserId(feed.authorInfo.authorId)
                    .setCollectStatusListener(collectListener);
            if (feed.isShopCard()) {
                followButton.setStatus(feed.currentUserInfo.isCollected());
            } else {
                followButton.setStatus(feed.currentUserInfo.isFollowUser());
            }
        }

        // Live authors show the live indicator instead of the talent badge; other authors hide
        // the indicator and refresh the badge. The exposure event reports liveType 1 for live
        // authors.
        int trackLiveType = 0;
        if (feed.authorInfo.live) {
            trackLiveType = 1;
            talentInfoView.setVisibility(View.GONE);
            showLiveAnimation();
        } else {
            hideLiveAnimation();
            updateTalentVisibility();
        }

        // Sent on every bind, including rebinds of the same feed. liveType is 1 when the author is
        // live and 0 otherwise.
        NullMap<String, Object> map = new NullMap<>(2);
        map.put("userId", feed.authorInfo.authorId);
        map.put("liveType", trackLiveType);

        WDUT.trackExposure(new JSONObject(map));
    }

    /**
     * Unlike the secondary text line, the badge needs only the talent flag, not a non-empty info
     * string.
     */
    private void updateTalentVisibility() {
        if (feed.authorInfo.talentInfo != null
                && feed.authorInfo.talentInfo.ifTalent) {
            talentInfoView.setVisibility(View.VISIBLE);
        } else {
            talentInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached and later calls only
     * make it visible again. The oval's three keyframes are spread evenly over 800ms: it fades
     * from 1 to 0 and grows to 1.2 in the first 400ms, then holds those values until the cycle
     * repeats without end.
     */
    private void showLiveAnimation() {
        if (liveIndicator == null) {
            liveIndicator = liveStub.inflate();
        } else {
            liveIndicator.setVisibility(View.VISIBLE);
        }

        ObjectAnimator ovalAnim = ObjectAnimator.ofPropertyValuesHolder(liveIndicator.findViewById(R.id.oval),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1.2f));
        ovalAnim.setDuration(800);
        ovalAnim.setRepeatCount(ObjectAnimator.INFINITE);
        ovalAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        ovalAnim.start();
    }

    /**
     * Nothing to hide if the stub was never inflated, which keeps the stub itself out of the
     * layout.
     */
    private void hideLiveAnimation() {
        if (liveIndicator == null) {
            return;
        }
        liveIndicator.setVisibility(View.GONE);
    }

    /**
     * A showTime of zero or less makes the line INVISIBLE rather than GONE, so the header keeps
     * its height. Otherwise the time is formatted relative to the current clock.
     */
    private void bindShowTime() {
        long showTime = feed.feed.showTime;
        if (showTime <= 0) {
            if (timeText.getVisibility() != View.INVISIBLE) {
                timeText.setVisibility(View.INVISIBLE);
            }
        } else {
            timeText.setText(FollowCommonUtil.formatRelativeTime(System.currentTimeMillis(), showTime));
            if (timeText.getVisibility() != View.VISIBLE) {
                timeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Type 0 reads the item list from a ReferenceFeedFlowBeanVap whose body is a VapFlowFeedBean,
     * and type 61 from a FeedVideoBeanVap video body. For any other type, or when those lists are
     * null or empty, the single itemInfo of the feed body is used if present. A fresh list is
     * built each time.
     */
    private void bindGoods() {
        List<FollowCommodityBean> goods = new ArrayList<>();
        if (feed.frontType == 0) {
            List<FollowCommodityBean> itemList = ((VapFlowFeedBean) ((ReferenceFeedFlowBeanVap) feed).feed).itemInfoList;
            if (itemList != null && itemList.size() > 0) {
                goods.addAll(itemList);
            }
        } else if (feed.frontType == 61) {
            List<FollowCommodityBean> itemList = ((FeedVideoBeanVap.VideoContent) ((FeedVideoBeanVap) feed).feed).itemInfoList;
            if (itemList != null && itemList.size() > 0) {
                goods.addAll(itemList);
            }
        }
        if (goods.size() == 0 && feed.feed.itemInfo != null) {
            goods.add(feed.feed.itemInfo);
        }
        showGoods(goods);
    }

    /**
     * When there are no goods only the list is hidden. The adapter keeps its old items, which are
     * replaced on the next non-empty bind.
     */
    private void showGoods(List<FollowCommodityBean> goods) {
        if (FollowCommonUtil.isCollectionEmpty(goods)) {
            itemList.setVisibility(View.GONE);
        } else {
            goodsAdapter.setGoods(goods);
            itemList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps its own list. setGoods copies the caller's items and reports a full data change, so
     * later changes to the passed list do not reach the adapter.
     */
    public class GoodsAdapter extends RecyclerView.Adapter {
        private final List<FollowCommodityBean> goods;

        public GoodsAdapter() {
            goods = new ArrayList<>();
        }

        public void setGoods(List<FollowCommodityBean> goods) {
            this.goods.clear();
            this.goods.addAll(goods);
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View goodsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_view_dync_content_detail_goods, parent, false);
            GoodsViewHolder vh = new GoodsViewHolder(goodsView);

            // view type encodes the position and whether the item is last, so margins can depend
            // on the item's place in the row
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) goodsView.getLayoutParams();
            if (goods.size() == 1) {
                goodsView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = AppUtil.DensityUtil.dip2px(context, 8);
                params.rightMargin = AppUtil.DensityUtil.dip2px(context, 8);
            } else {
                if (viewType == 0) {
                    params.leftMargin = AppUtil.DensityUtil.dip2px(context, 10);
                } else {
                    params.leftMargin = AppUtil.DensityUtil.dip2px(context, -5);
                }

                if (viewType % 2 == 1) {
                    params.rightMargin = AppUtil.DensityUtil.dip2px(context, 10);
                } else {
                    params.rightMargin = AppUtil.DensityUtil.dip2px(context, -5);
                }

                goodsView.getLayoutParams().width = AppUtil.DensityUtil.dip2px(context, 290);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((GoodsViewHolder) holder).bindItem(goods.get(position), getItemCount() == 1);
        }

        @Override
        public int getItemCount() {
            return goods.size();
        }

        /**
         * Example: 3 items give types 0, 2 and 5; a single item gives type 1, the same value as a
         * last item at position 0.
         */
        @Override
        public int getItemViewType(int position) {
            // RecyclerView reuses holders only within the same view type. Because the type encodes
            // the position and whether it is the last one, a holder keeps the margins set for its
            // place in the row.
            return position * 2 + (position == getItemCount() - 1 ? 1 : 0);
        }
    }

    /**
     * Created by GoodsAdapter. The goods field is replaced by each bindItem and read by both click
     * handlers.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder {

        private final WdImageView itemImage;
        private final TextView itemNameText;
        private final TextView itemPriceText;
        private final TextView itemSaleText;
        private final TextView promotionTagText;
        private final ImageView cartButton;

        private FollowCommodityBean goods;

        GoodsViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.dync_item_img);
            itemNameText = itemView.findViewById(R.id.dync_item_name);
            itemPriceText = itemView.findViewById(R.id.dync_item_price);
            itemSaleText = itemView.findViewById(R.id.dync_item_sale);
            promotionTagText = itemView.findViewById(R.id.dync_item_promotion_tag);
            cartButton = itemView.findViewById(R.id.cart);

            itemView.setOnClickListener(v -> openGoodsDetail(v));

            // Tracks the item and shop ids, then opens the SKU dialog for the bound item with "0"
            // as its second argument.
            itemView.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new NullMap<>(2);
                    map.put("itmeId", goods.itemId);
                    map.put("shopId", goods.sellerId);
                    WDUT.trackClickEvent("itmeCart", map);

                    WdTransaction.getInstance().showSkuDialog(goods.itemId, "0");
                }
            });
        }

        /**
         * Does nothing until an item is bound. It tracks the click, then routes to goods_detail
         * with the product id and the item's adsk value. On video cards with a live video view it
         * also passes the video URL, the cover URI when one exists, the playback position and
         * whether playback is running, all as strings.
         */
        private void openGoodsDetail(View v) {
            if (goods == null) {
                return;
            }
            Map<String, Object> map = new NullMap<>(2);
            map.put("itemId", goods.itemId);
            map.put("shopId", goods.sellerId);
            WDUT.trackClickEvent("itmeClick", map);

            NullMap<String, String> params = new NullMap<>();
            params.put("product_id", goods.itemId);
            params.put("adsk", ((FollowCommodityBean) goods).adsk);
            // video cards hand the current playback state to the goods detail page
            if (goods != null
                    && FollowCardViewHolder3.this.feed.frontType == 61
                    && videoHolder != null && videoHolder.videoView != null) {
                params.put("community_video_url", videoHolder.videoView.getVideoUrl());
                if (videoHolder.videoView.getMediaPanel().getPlaceholderImageUri() != null) {
                    params.put("community_video_face_url", videoHolder.videoView.getMediaPanel().getPlaceholderImageUri().toString());
                }
                params.put("community_video_position", String.valueOf(videoHolder.videoView.getCurrentPosition()));
                params.put("community_video_play_state", String.valueOf(videoHolder.videoView.isPlaying()));
            }

            RouteUtils.route(v.getContext(), RouteUtils.getRouteURL("goods_detail", params)
                    , 9000);
        }

        /**
         * The item is stored even when null, but a null item leaves the previous views untouched.
         * If the first promotion tag exists and has a description, bindPromotion finishes the
         * binding. Otherwise the plain price is shown, the tag hidden, and the sales count shown.
         */
        public void bindItem(FollowCommodityBean item, boolean singleItem) {
            goods = item;
            if (item == null) {
                return;
            }
            itemImage.load(item.getItemMainPic());
            itemNameText.setText(item.getItemName());

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cartButton.getLayoutParams();
            // A single item centres the cart vertically on the right; in a multi-item row it sits
            // at the bottom right with a 17dp bottom margin. requestLayout applies the changed
            // parameters.
            if (singleItem) {
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            } else {
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.bottomMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 17);
            }
            cartButton.requestLayout();

            if (!FollowCommonUtil.isCollectionEmpty(item.getPromotionList())) {
                FollowCommodityBean.PromotionTag tag = (FollowCommodityBean.PromotionTag) item.getPromotionList().get(0);
                if (tag != null && !FollowCommonUtil.isStringEmpty(tag.getDesc())) {
                    bindPromotion(item, tag);
                    return;
                }
            }

            setPrice(item.getItemPriceFormat());
            promotionTagText.setVisibility(View.GONE);
            bindSaleInfo(item, true);
        }

        /**
         * The currency sign is 11dp and the price 16dp; AbsoluteSizeSpan with true takes dip
         * units. price must be non-null, because its length sets the end of the second span.
         * Example: "9.90" gives "¥9.90", with [0,1) at 11dp and [1,5) at 16dp.
         */
        private void setPrice(String price) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("¥").append(price);
            spannableStringBuilder.setSpan(
                    new AbsoluteSizeSpan(11, true), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(
                    new AbsoluteSizeSpan(16, true),
                    1, price.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AppUtil.setTypeface(Typeface.BOLD, itemPriceText);
            itemPriceText.setText(spannableStringBuilder);
        }

        /**
         * A "presale" tag with properties gets the presale background, a 15dp height and brown
         * text. The main price then shows the earnest amount, and the sale line compares the deal
         * price with the original. Any other tag gets the generic background, a 13dp height and
         * the red colour, with the normal price and sales count.
         */
        private void bindPromotion(FollowCommodityBean item, FollowCommodityBean.PromotionTag promotionTag) {
            if ("presale".equals(promotionTag.getToolCode()) && promotionTag.getProperties() != null) {
                promotionTagText.setText(promotionTag.getDesc());
                promotionTagText.setBackgroundResource(R.drawable.wdb_follow_bg_promotion_presale);
                promotionTagText.setHeight(AppUtil.DensityUtil.dip2px(itemView.getContext(), 15));
                promotionTagText.setTextColor(Color.parseColor("#A1580B"));
                setPrice(promotionTag.getProperties().earnest);
                bindSaleInfo(item, false);
            } else {
                promotionTagText.setText(promotionTag.getDesc());
                promotionTagText.setBackgroundResource(R.drawable.wdb_follow_bg_promotion_tag);
                promotionTagText.setHeight(AppUtil.DensityUtil.dip2px(itemView.getContext(), 13));
                promotionTagText.setTextColor(itemView.getContext().getResources().getColor(R.color.wdb_follow_red03));
                setPrice(item.getItemPriceFormat());
                bindSaleInfo(item, true);
            }
            promotionTagText.setVisibility(View.VISIBLE);
        }

        /**
         * true shows the sales count, bold, only when it exceeds 20: 21 is shown and 20 hides the
         * line. false shows a deal-price and original-price comparison. The typeface is set in
         * each visible branch, because a recycled holder may still carry the other branch's style.
         */
        private void bindSaleInfo(FollowCommodityBean item, boolean hasPromotionTag) {
            if (hasPromotionTag) {
                if (item.getItemSoldout() > 20) {
                    itemSaleText.setText(String.format("销量%s", item.getItemSoldout()));
                    itemSaleText.setVisibility(View.VISIBLE);
                    itemSaleText.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    itemSaleText.setVisibility(View.GONE);
                }
            } else {
                // Layout is "<deal price>", two spaces, then "<old price>". The deal part is 10dp
                // red, the spaces are unstyled, and the old price is 11dp grey with a
                // strikethrough. With a deal text of length L, the old-price spans start at L+2.
                String priceText = String.format("到手价￥%s", item.getItemPriceFormat());
                String oldPriceText = String.format("￥%s", item.getItemOriginalPriceFormat());
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(priceText)
                        .append("  ")
                        .append(oldPriceText);

                spannableStringBuilder.setSpan(
                        new AbsoluteSizeSpan(10, true), 0, priceText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FE5A4C")), 0, priceText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(
                        new AbsoluteSizeSpan(11, true),
                        priceText.length() + "  ".length(), priceText.length() + "  ".length() + oldPriceText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#C0C0C0")),
                        priceText.length() + "  ".length(), priceText.length() + "  ".length() + oldPriceText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new StrikethroughSpan(),
                        priceText.length() + "  ".length(), priceText.length() + "  ".length() + oldPriceText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                itemSaleText.setText(spannableStringBuilder);
                itemSaleText.setTypeface(Typeface.DEFAULT);
                itemSaleText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used for URLs found in the content text. A tap records the "link" event and opens the link
     * with the application context, not the view's.
     */
    class ColorLinkSpan extends ClickableSpan {

        private final String link;
        private final int color;

        ColorLinkSpan(String url, int color) {
            this.link = url;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            WDUT.trackClickEvent("link");

            Nav.from(AppUtil.getAppContext()).toUri(this.link);
        }

        /**
         * super applies the default link styling first; then the colour is replaced and the
         * underline removed.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Carries the raw tag name, not the text shown. It draws in #FF4A90E2 without an underline,
     * and a tap with an empty name does nothing.
     */
    public class TagSpan extends ClickableSpan {
        private final String tagName;

        public TagSpan(String tagName) {
            this.tagName = tagName;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF4A90E2"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (TextUtils.isEmpty(tagName)) {
                return;
            }
            NullMap<String, Object> map = new NullMap<>(1);
            map.put("name", tagName);
            WDUT.trackClickEvent("label", map);

            // The tag detail page receives the name in a Bundle under "tagName" and is opened with
            // the application context.
            Bundle bundle = new Bundle();
            bundle.putString("tagName", tagName);
            WDBRoute.feedTagDetail(AppUtil.getAppContext(), bundle);
        }
    }

    /**
     * A tap on a mention tracks "click_user" and opens seller_profile for the user id, the same
     * page the header opens for authors who are not live.
     */
    public class UserSpan extends ClickableSpan {
        private final String userId;

        public UserSpan(String userId) {
            this.userId = userId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF4A90E2"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            WDUT.trackClickEvent("click_user");

            HashMap<String, String> map = new HashMap<>(1);
            map.put("userId", userId);
            RouteUtils.route(widget.getContext(), RouteUtils.getRouteURL("seller_profile", map));
        }
    }

    /**
     * Used for lottery titles. The URL is opened with the tapped view's context, and an empty URL
     * makes the tap do nothing.
     */
    class UrlSpan extends ClickableSpan {
        private final String url;

        public UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF4A90E2"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(url)) {
                Nav.from(view.getContext()).toUri(url);
            }
        }
    }
}
